package com.sydelia.nationfinder.api;

import com.sydelia.nationfinder.model.ContactsExportRequest;

import java.util.List;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ContactsApi {

    @POST("contacts/export")
    Single<ResponseBody> export(@Body List<ContactsExportRequest.ContactExport> contacts);
}

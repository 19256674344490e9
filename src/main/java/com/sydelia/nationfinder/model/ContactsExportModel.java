package com.sydelia.nationfinder.model;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.api.ContactsApi;
import com.sydelia.nationfinder.utils.Consts;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

public class ContactsExportModel {

	private final ContactsApi api = EmigrantApplication.createApi(Consts.CONTACTS_API, ContactsApi.class);

	public Single<ResponseBody> export(List<ContactsExportRequest.ContactExport> contacts) {
		return api.export(contacts);
	}
}

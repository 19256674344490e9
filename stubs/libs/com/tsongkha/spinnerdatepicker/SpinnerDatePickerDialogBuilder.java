// Stand-in for com.tsongkha:spinnerdatepicker's SpinnerDatePickerDialogBuilder: builds a date dialog in spinner mode.
package com.tsongkha.spinnerdatepicker;

import android.app.DatePickerDialog;
import android.content.Context;

public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private int year, monthOfYear, dayOfMonth;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public SpinnerDatePickerDialogBuilder year(int year) {
        this.year = year;
        return this;
    }

    public SpinnerDatePickerDialogBuilder monthOfYear(int monthOfYear) {
        this.monthOfYear = monthOfYear;
        return this;
    }

    public SpinnerDatePickerDialogBuilder dayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public DatePickerDialog build() {
        // The platform dialog in a Holo theme shows spinners, whereas the library builds its own
        // dialog class with its own listener type.
        return new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, callback, year, monthOfYear, dayOfMonth);
    }
}

package com.rendazo.fullmarketing.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.rendazo.fullmarketing.R;

/**
 * Dialog that picks a month (or a day when the day field is shown) and hands it to an
 * OnDateSetListener when confirmed.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    public interface OnDateSetListener {
        /**
         * @param monthOfYear 0 for January, as in Calendar
         */
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear);
    }

    /**
     * @param theme        dialog theme, 0 for the default one
     * @param isDayVisible false leaves only the year and month fields
     */
    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
            int year, int monthOfYear, int dayOfMonth, boolean isDayVisible) {
        super(context, theme);
        mCallBack = callBack;
        setTitle(isDayVisible ? "选择日期" : "选择月份");
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);

        View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
        setView(view);
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        if (!isDayVisible) {
            // The spinner DatePicker has no switch for its day field, so it is found by its
            // framework id and hidden.
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            mDatePicker.findViewById(dayId).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth());
        }
    }
}

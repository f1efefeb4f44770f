package com.app.mobichikitsa;

/**
 * The prescriptions tab of the history screen (between orders and transactions): the same paged
 * list as the transactions tab, of transactionhistory's option "1", under its own header.
 */
public class TransactionHistoryFragment2 extends TransactionHistoryFragment3 {

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerText.setText(getString(R.string.prescriptions));
    }

    @Override
    String option() {
        return "1";
    }
}

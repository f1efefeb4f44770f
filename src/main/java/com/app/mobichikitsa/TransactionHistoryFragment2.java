package com.app.mobichikitsa;

/**
 * The prescriptions tab of the history screen (between orders and transactions): the same paged
 * list as the transactions tab, of transactionhistory's option "1", under its own header.
 */
public class TransactionHistoryFragment2 extends TransactionHistoryFragment3 {

    @Override
    String option() {
        return "1";
    }

    @Override
    int header() {
        return R.string.prescriptions;
    }
}

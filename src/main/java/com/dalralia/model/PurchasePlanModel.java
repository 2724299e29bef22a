/*
 * Gathers plan id, user, transaction id, user type and language into one write-only object; none
 * of its fields has a getter.
 */
package com.dalralia.model;

/**
 * Body of the PlanPurchase request.
 */
public class PurchasePlanModel {
    /**
     * PlanID, UserTypeID and LanguageID are ints that default to 0 when never set.
     */
    int PlanID;
    String UserID = "";
    String TransactionID = "";
    int UserTypeID;
    int LanguageID;

    public void setPlanID(int planID) {
        PlanID = planID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }

    public void setUserTypeID(int userTypeID) {
        UserTypeID = userTypeID;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }
}

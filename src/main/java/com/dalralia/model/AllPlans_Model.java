/*
 * Holds one plan record as private fields with matching getters and setters and no validation, so
 * each setter stores exactly what it receives, null included. All fields except PlanID are
 * Strings, and toString renders a bracketed list of names and values.
 */
package com.dalralia.model;

public class AllPlans_Model {
    private String PlanNameArb;

    /**
     * Primitive int, so an unset plan reads as 0; the String fields have no initialiser and start
     * as null.
     */
    private int PlanID;

    private String Validity;

    /**
     * Kept as text; nothing in this class parses it or does arithmetic on it.
     */
    private String PlanPrice;

    private String PlanNameEng;

    private String PlanTypeName;

    private String AndroidKey;

    public String getPlanNameArb() {
        return PlanNameArb;
    }

    public void setPlanNameArb(String PlanNameArb) {
        this.PlanNameArb = PlanNameArb;
    }

    public int getPlanID() {
        return PlanID;
    }

    public void setPlanID(int PlanID) {
        this.PlanID = PlanID;
    }

    public String getValidity() {
        return Validity;
    }

    public void setValidity(String Validity) {
        this.Validity = Validity;
    }

    public String getPlanPrice() {
        return PlanPrice;
    }

    public void setPlanPrice(String PlanPrice) {
        this.PlanPrice = PlanPrice;
    }

    public String getPlanNameEng() {
        return PlanNameEng;
    }

    public void setPlanNameEng(String PlanNameEng) {
        this.PlanNameEng = PlanNameEng;
    }

    public String getPlanTypeName() {
        return PlanTypeName;
    }

    public void setPlanTypeName(String PlanTypeName) {
        this.PlanTypeName = PlanTypeName;
    }

    public String getAndroidKey() {
        return AndroidKey;
    }

    public void setAndroidKey(String AndroidKey) {
        this.AndroidKey = AndroidKey;
    }

    /**
     * Lists every field except PlanID, so two plans that differ only in ID print identically; for
     * example, PlanNameEng "Gold" appears as "PlanNameEng = Gold".
     */
    @Override
    public String toString() {
        return "ClassPojo [PlanNameArb = " + PlanNameArb + ",  Validity = " + Validity + ", PlanPrice = " + PlanPrice + ", PlanNameEng = " + PlanNameEng + ", PlanTypeName = " + PlanTypeName + ", AndroidKey = " + AndroidKey + "]";
    }
}

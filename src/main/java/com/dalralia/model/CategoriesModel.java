/*
 * Holds category and sub-category data as plain fields with setters, and getters only for the id,
 * the two titles and the two icons, so every other field can be written but not read back from
 * outside the package. The same object serves as a request body: a caller sets just the fields its
 * request needs and the rest keep their defaults. No setter checks its argument, so passing null
 * replaces a field's "" default with null.
 */
package com.dalralia.model;

/**
 * One category or sub-category row, and the body of the sub-category and provider list
 * requests. Strings start empty, so placeholder rows that only get a TitleEng can still be
 * compared by TitleArb.
 */
public class CategoriesModel {
    String ID = "";
    String TitleEng = "";
    String TitleArb = "";
    String IsActive = "";
    String IsDeleted = "";
    String DisplayOrder = "";
    String DescriptionEng = "";
    String DescriptionArb = "";
    String CreatedOn = "";
    String UpdateOn = "";
    /**
     * Defaults to 0 until setLanguageID is called. Utility uses 1 for English and 2 for Arabic, so
     * an unset 0 matches neither.
     */
    int LanguageID;
    String CategoryIcon = "";
    String SubCategoryIcon = "";
    String ISPlanActive = "";
    /**
     * CategoryId and SubCategoryId are kept apart from ID, so a sub-category row can hold its own
     * ID and its parent's CategoryId at the same time.
     */
    String CategoryId = "";
    String CategoryNameEng = "";
    String CategoryNameArb = "";
    String SubCategoryId = "";
    /**
     * Latitude and Longitude default to 0.0, which is itself a valid point, so an unset position
     * cannot be told from a set one by its value alone.
     */
    double Latitude;
    double Longitude;
    /**
     * UserID and userid are separate fields: GetSubCategories sends UserID, GetAllProviders
     * sends userid.
     */
    String UserID = "";
    String userid = "";

    public String getID() {
        return ID;
    }

    /**
     * Stores the argument as given; a null here makes getID return null instead of "".
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitleEng() {
        return TitleEng;
    }

    public void setTitleEng(String titleEng) {
        TitleEng = titleEng;
    }

    public String getTitleArb() {
        return TitleArb;
    }

    public void setTitleArb(String titleArb) {
        TitleArb = titleArb;
    }

    public void setIsActive(String isActive) {
        IsActive = isActive;
    }

    public void setIsDeleted(String isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setDisplayOrder(String displayOrder) {
        DisplayOrder = displayOrder;
    }

    public void setDescriptionEng(String descriptionEng) {
        DescriptionEng = descriptionEng;
    }

    public void setDescriptionArb(String descriptionArb) {
        DescriptionArb = descriptionArb;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public void setUpdateOn(String updateOn) {
        UpdateOn = updateOn;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }

    public String getCategoryIcon() {
        return CategoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        CategoryIcon = categoryIcon;
    }

    public String getSubCategoryIcon() {
        return SubCategoryIcon;
    }

    public void setSubCategoryIcon(String subCategoryIcon) {
        SubCategoryIcon = subCategoryIcon;
    }

    public void setISPlanActive(String ISPlanActive) {
        this.ISPlanActive = ISPlanActive;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public void setCategoryNameEng(String categoryNameEng) {
        CategoryNameEng = categoryNameEng;
    }

    public void setCategoryNameArb(String categoryNameArb) {
        CategoryNameArb = categoryNameArb;
    }

    public void setSubCategoryId(String subCategoryId) {
        SubCategoryId = subCategoryId;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}

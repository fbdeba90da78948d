package com.minevo.arepay.face.DataTreasure.model;

/**
 * ID card OCR result; the front side carries name, sex, idcard and birthday, the back timelimit.
 */
public class IdCardOcrModel {
    public String name;
    public String sex;
    public String idcard;
    public String birthday;
    /**
     * Only the back side fills this. The other fields are null for a back-side result.
     */
    public String timelimit;
}

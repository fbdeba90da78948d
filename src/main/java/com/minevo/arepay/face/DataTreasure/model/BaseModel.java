package com.minevo.arepay.face.DataTreasure.model;

/**
 * Reply of the OCR and face services: code "10000" means success.
 */
public class BaseModel<T> {
    public String code;
    public String msg;
    /**
     * Stays null when the reply has no data field.
     */
    public T data;
}

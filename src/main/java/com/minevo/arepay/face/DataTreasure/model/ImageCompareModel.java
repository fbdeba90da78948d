package com.minevo.arepay.face.DataTreasure.model;

/**
 * Face compare result; callers only test that it is present and read its score from the raw JSON.
 */
public class ImageCompareModel {
}

package com.minevo.arepay.face.DataTreasure.event;

/**
 * Posted on EventBus by the capture screens: the JPEG bytes and what was photographed
 * (1 ID front, 2 ID back, 3 door photo, 4 business licence, 5 bank card, 0 unknown).
 */
public class PhotoEvent {
    public byte[] datas;
    /**
     * Defaults to 0, the unknown kind, when a sender leaves it unset.
     */
    public int type;
}

/*
 * An editing effect entry: an image resource id, a title string id (0 means no title), and an
 * adjustable value that starts at 50.
 */
package com.zalmevik.android.utils;

public class EffectListItem {
    public int ImgId;
    public int TitleId;
    public int Value;

    public EffectListItem(int ImgId, int TitleId){
        this.ImgId = ImgId;
        this.TitleId = TitleId;
        this.Value = 50;
    }

    public int getValue(){
        return Value;
    }

    public void setValue(int Value){
        this.Value = Value;
    }

}

/*
 * Holds the state of one bowling throw and passes it between Android components as a Parcel, with
 * the pins kept as a ten-character string of '1' and '0'. getPin counts the '1' characters,
 * getText gives the label shown for the frame, and isSplit maps the '0' positions to lane columns
 * and looks for a gap. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.zalvavan.android.easybowling;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ボウリングデータ
 */
public class Bowling implements Parcelable {

    public boolean isInput = false;
    public boolean isFoul = false;
    public boolean isGutter = false;
    public int pin = 10;

    public int[] state = new int[10];
    /**
     * Holds one character per pin in index order. getPin and isSplit read up to index 9, so the
     * string must have at least ten characters.
     */
    public String knockdown = "1111111111";

    public Bowling() {}

    public static final Parcelable.Creator<Bowling> CREATOR = new Parcelable.Creator<Bowling>() {
        @Override
        public Bowling createFromParcel(Parcel in) {
            return new Bowling(in);
        }

        @Override
        public Bowling[] newArray(int size) {
            return new Bowling[size];
        }
    };

    /**
     * 保存データ復帰用
     * @param in パーセルデータ
     */
    private Bowling(Parcel in) {
        isInput = in.readInt() == 1;
        isFoul = in.readInt() == 1;
        isGutter = in.readInt() == 1;
        pin = in.readInt();
        // Fills the existing ten-element array. Parcel throws if the array it wrote had a
        // different length.
        in.readIntArray(state);
        knockdown = in.readString();
    }

    /**
     * ノックダウンされているピン数をカウントする
     * @return ピン数
     */
    public int getPin() {
        int ret = 0;
        char[] ball = knockdown.toCharArray();
        for(int i = 0; i < 10; i++)
            if(ball[i] == '1') ret++;
        return ret;
    }

    /**
     * フレーム毎に表示する文字列を求める
     * @return フレーム上段表示用文字列
     */
    public String getText() {
        return isFoul ? "F" : String.valueOf(pin);
    }

    /**
     * スプリットが起こっているかを求める
     * @return 起こっていればtrue,起こってなければfalse
     */
    public boolean isSplit() {
        boolean ret = false;

        // A throw that is not yet input, or whose pin is 0 or 1, is never reported as a split.
        if(isInput && pin > 1) {
            char[] ball = knockdown.toCharArray();

            // 1番ピンが倒れているか
            if(ball[0] == '1') {
                ArrayList<Integer> line = new ArrayList<>();
                // 隣接配列を作成
                for(int i = 0; i < 10; i++) {
                    // Each '0' pin becomes a column number from 1 to 7. Indices 1 and 7 share
                    // column 3 and indices 2 and 8 share column 5, so no column is added twice.
                    // Index 0 adds nothing.
                    if(ball[i] == '0') {
                        switch(i) {
                            case 9: line.add(7); break;
                            case 7:
                            case 1: if(!line.contains(3)) line.add(3 ); break;
                            case 4: line.add(4); break;
                            case 8:
                            case 2: if(!line.contains(5)) line.add(5 ); break;
                            case 5: line.add(6); break;
                            case 3: line.add(2); break;
                            case 6: line.add(1); break;
                        }
                    }
                }
                Collections.sort(line);

                // 隣接配列が連続しているか
                int pre = 0;
                // After sorting, any jump of more than one between neighbours is a split. pre
                // starts at 0, which no column uses, so the first entry is always accepted.
                // Example: '0' at indices 6 and 9 gives [1, 7] and returns true, while indices 1
                // and 4 give [3, 4] and fall through to false.
                for (int i = 0; i < line.size(); i++) {
                    if(pre == 0 || pre + 1 == line.get(i)) {
                    } else {
                        return true;
                    }
                    pre = line.get(i);
                }
            }
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(isInput ? 1: 0);
        out.writeInt(isFoul ? 1: 0);
        out.writeInt(isGutter ? 1: 0);
        out.writeInt(pin);
        out.writeIntArray(state);
        out.writeString(knockdown);
    }
}

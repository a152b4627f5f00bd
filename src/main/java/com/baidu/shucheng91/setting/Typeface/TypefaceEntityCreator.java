/*
 * Parcelable creator for TypefaceEntity; createFromParcel hands the Parcel to the entity's Parcel
 * constructor, which reads the fields.
 */
package com.baidu.shucheng91.setting.Typeface;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a TypefaceEntity from its Parcel. */
class TypefaceEntityCreator implements Parcelable.Creator<TypefaceEntity> {

    @Override
    public TypefaceEntity createFromParcel(Parcel source) {
        return new TypefaceEntity(source);
    }

    @Override
    public TypefaceEntity[] newArray(int size) {
        // The array's elements start as null.
        return new TypefaceEntity[size];
    }
}

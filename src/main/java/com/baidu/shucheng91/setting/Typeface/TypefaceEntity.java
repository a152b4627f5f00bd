/*
 * Parcelable payment entity describing one typeface: its identifiers, name, size, price, poster
 * and download location, plus mutable download progress and purchase messages. equals and hashCode
 * rest on id, itemId, name, resourceType and subId only, so entries that differ just in price,
 * progress or state compare equal. writeToParcel and readFromParcel must keep the same field
 * order, and the CREATOR built by TypefaceEntityCreator is what Android uses to rebuild instances.
 * Several payment hooks inherited from SuperPaymentEntity are answered with fixed values or
 * ignored.
 */
package com.baidu.shucheng91.setting.Typeface;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng91.payment.SuperPaymentEntity;

/**
 * 字体实体类
 *
 */
public class TypefaceEntity extends SuperPaymentEntity {

    /**
     * Each string field is null until a setter or readFromParcel fills it.
     */
    private String baseUrl;
    private String id;
    private String subId;
    private String itemId;
    private String name;
    private String size;
    private String price;
    private String posterUrl;
    private String relativePath;
    private int resourceType;
    private int priceState;
    private int typefaceTag;
    private int position;
    private int paymentHite;
    private int progress;
    /**
     * -1 is the starting download state, kept until setDownloadState or a parcel overwrites it.
     */
    private int downloadState = -1;
    private String buyMessageFormat;
    private String buyMessageValue;
    private String fromRoChapter;
    private String resultMsg;
    private String payMessage;
    private String siteId;
    private boolean full;
    /**
     * bookType has no setter and is not parceled, so it stays -1; only toString reads it.
     */
    private int bookType = -1;

    /**
     * Android looks this public static field up by the name CREATOR when unparceling, so its name
     * and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<TypefaceEntity> CREATOR = new TypefaceEntityCreator();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getSubId() {
        return subId;
    }

    @Override
    public void setSubId(String paymId) {
        // The parameter is named differently, but this writes subId, one of the five fields
        // equality depends on.
        this.subId = paymId;
    }

    @Override
    public String getLegacyId() {
        // No legacy id is kept: this always returns null and setLegacyId discards its argument.
        return null;
    }

    @Override
    public void setLegacyId(String legacyId) {
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
    }


    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getRelativePath() {
        return relativePath;
    }

    @Override
    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    public int getResourceType() {
        return resourceType;
    }

    @Override
    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public int getPriceState() {
        return priceState;
    }

    @Override
    public void setPriceState(int priceState) {
        this.priceState = priceState;
    }

    public int getTypefaceTag() {
        return typefaceTag;
    }

    public void setTypefaceTag(int typefaceTag) {
        this.typefaceTag = typefaceTag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPaymentHite() {
        // paymentHite has no setter here; its value comes only from readFromParcel and is 0
        // otherwise. payMessage is likewise filled only from a parcel.
        return paymentHite;
    }


    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public String getBuyMessageFormat() {
        return buyMessageFormat;
    }

    @Override
    public void setBuyMessageFormat(String buyMessageFormat) {
        this.buyMessageFormat = buyMessageFormat;
    }

    @Override
    public String getBuyMessageValue() {
        return buyMessageValue;
    }

    @Override
    public void setBuyMessageValue(String buyMessageValue) {
        this.buyMessageValue = buyMessageValue;
    }

    @Override
    public String getFromRoChapter() {
        return fromRoChapter;
    }

    @Override
    public void setFromRoChapter(String fromRoChapter) {
        this.fromRoChapter = fromRoChapter;
    }

    @Override
    public String getResultMsg() {
        return resultMsg;
    }

    @Override
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String getPayMessage() {
        return payMessage;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public boolean isFull() {
        return full;
    }

    @Override
    public void setFull(boolean full) {
        this.full = full;
    }

    @Override
    public boolean isLocked() {
        // Typefaces are never reported as locked, and setUnused ignores its argument.
        return false;
    }

    @Override
    public void setUnused(boolean unused) {
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, with 31 as multiplier and 0 for
        // null, so equal objects hash alike. With all strings null and resourceType 2, the result
        // steps through 1, 31, 961, 29791, 923523 and ends at 28629213.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + resourceType;
        result = prime * result + ((subId == null) ? 0 : subId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain TypefaceEntity.
        if (getClass() != obj.getClass())
            return false;
        TypefaceEntity other = (TypefaceEntity) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (itemId == null) {
            if (other.itemId != null)
                return false;
        } else if (!itemId.equals(other.itemId))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (resourceType != other.resourceType)
            return false;
        if (subId == null) {
            if (other.subId != null)
                return false;
        } else if (!subId.equals(other.subId))
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Constructor
     */
    public TypefaceEntity() {
        super();
    }

    /**
     * Constructor
     */
    public TypefaceEntity(Parcel parcel) {
        // Field initializers run before this body, so bookType and downloadState start at -1;
        // readFromParcel then overwrites downloadState but not bookType.
        readFromParcel(parcel);
    }

    public void readFromParcel(Parcel parcel) {
        // Reads nine strings, seven ints, six strings and one int in exactly the order
        // writeToParcel writes them. A field added to one method must go at the same position in
        // the other, or every later value lands in the wrong field.
        id = parcel.readString();
        subId = parcel.readString();
        itemId = parcel.readString();
        name = parcel.readString();
        size = parcel.readString();
        price = parcel.readString();
        posterUrl = parcel.readString();
        baseUrl = parcel.readString();
        relativePath = parcel.readString();
        resourceType = parcel.readInt();
        priceState = parcel.readInt();
        typefaceTag = parcel.readInt();
        position = parcel.readInt();
        paymentHite = parcel.readInt();
        progress = parcel.readInt();
        downloadState = parcel.readInt();
        buyMessageFormat = parcel.readString();
        buyMessageValue = parcel.readString();
        fromRoChapter = parcel.readString();
        resultMsg = parcel.readString();
        payMessage = parcel.readString();
        siteId = parcel.readString();
        // The boolean travels as an int: exactly 1 reads as true, and any other value reads as
        // false.
        full = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(subId);
        parcel.writeString(itemId);
        parcel.writeString(name);
        parcel.writeString(size);
        parcel.writeString(price);
        parcel.writeString(posterUrl);
        parcel.writeString(baseUrl);
        parcel.writeString(relativePath);
        parcel.writeInt(resourceType);
        parcel.writeInt(priceState);
        parcel.writeInt(typefaceTag);
        parcel.writeInt(position);
        parcel.writeInt(paymentHite);
        parcel.writeInt(progress);
        parcel.writeInt(downloadState);
        parcel.writeString(buyMessageFormat);
        parcel.writeString(buyMessageValue);
        parcel.writeString(fromRoChapter);
        parcel.writeString(resultMsg);
        parcel.writeString(payMessage);
        parcel.writeString(siteId);
        // full is written as 1 or 0 to match the int read in readFromParcel.
        parcel.writeInt(full ? 1 : 0);
    }

    @Override
    public String toString() {
        // Lists every field, including bookType, which the parcel does not carry.
        return "TypefaceEntity{" +
                "baseUrl='" + baseUrl + '\'' +
                ", id='" + id + '\'' +
                ", subId='" + subId + '\'' +
                ", itemId='" + itemId + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", price='" + price + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", resourceType=" + resourceType +
                ", priceState=" + priceState +
                ", typefaceTag=" + typefaceTag +
                ", position=" + position +
                ", paymentHite=" + paymentHite +
                ", buymessageformat='" + buyMessageFormat + '\'' +
                ", buymessagevalue='" + buyMessageValue + '\'' +
                ", fromRoChapter='" + fromRoChapter + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", siteId='" + siteId + '\'' +
                ", isFull=" + full +
                ", downloadState=" + downloadState +
                ", progress=" + progress +
                ", bookType=" + bookType +
                ", payMessage='" + payMessage + '\'' +
                '}';
    }

}

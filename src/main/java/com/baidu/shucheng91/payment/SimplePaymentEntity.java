/*
 * Holds one payment order as a Parcelable so it can be passed between Android components, plus an
 * auto-buy flag the other entity types lack. The accessors read and write its private fields
 * directly. writeToParcel and readFromParcel move every field in one fixed order, so the two must
 * change together.
 */
package com.baidu.shucheng91.payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplePaymentEntity
        extends SuperPaymentEntity {
    /**
     * Rebuilds entities through the Parcel constructor; newArray only allocates.
     */
    public static final Parcelable.Creator<SimplePaymentEntity> CREATOR = new Parcelable.Creator<SimplePaymentEntity>(){

        @Override
        public SimplePaymentEntity createFromParcel(Parcel parcel) {
            return new SimplePaymentEntity(parcel);
        }

        @Override
        public SimplePaymentEntity[] newArray(int n) {
            return new SimplePaymentEntity[n];
        }
    };
    /**
     * Set only through setAutoBuy and the parcel, and read by isAutoBuyEntity.
     */
    private boolean autoBuy;
    private String bookId;
    private String chapterId;
    private String currency;
    private String description;
    private String entryId;
    private String extra;
    private boolean free;
    private String icon;
    private String itemId;
    private String mark;
    private String name;
    private int payType = 0;
    private boolean paid;
    private String price;
    private String orderId;
    private int state;
    private int count;
    private String tip;
    private String url;

    /**
     * Leaves the strings null, the ints 0 and the flags false.
     */
    public SimplePaymentEntity() {
    }

    public SimplePaymentEntity(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Returns false for null or any other PaymentEntity type, since instanceof fails for both.
     */
    public static boolean isAutoBuyEntity(PaymentEntity object) {
        boolean bl = object instanceof SimplePaymentEntity && ((SimplePaymentEntity) (object = (SimplePaymentEntity) object)).isAutoBuy();
        return bl;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so this is 0.
        return 0;
    }

    @Override
    public String getChannel() {
        return this.extra;
    }

    @Override
    public int getCount() {
        return this.state;
    }

    @Override
    public String getCurrency() {
        return this.chapterId;
    }

    @Override
    public String getDescription() {
        return this.currency;
    }

    @Override
    public String getExtra() {
        return this.bookId;
    }

    @Override
    public String getId() {
        return this.entryId;
    }

    @Override
    public String getItemId() {
        return this.itemId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getNotifyUrl() {
        return this.description;
    }

    @Override
    public String getOrderId() {
        return this.icon;
    }

    @Override
    public String getPayUrl() {
        return this.url;
    }

    @Override
    public String getPrice() {
        return this.orderId;
    }

    @Override
    public int getQuantity() {
        return this.payType;
    }

    @Override
    public String getSign() {
        return this.price;
    }

    @Override
    public int getStatus() {
        return this.count;
    }

    @Override
    public String getTitle() {
        return this.tip;
    }

    @Override
    public String getTradeNo() {
        return this.mark;
    }

    public boolean isAutoBuy() {
        return this.autoBuy;
    }

    @Override
    public boolean isPaid() {
        return this.paid;
    }

    @Override
    public boolean isValid() {
        return this.free;
    }

    /**
     * Must read in exactly writeToParcel's order: eight strings, three ints, six strings, then
     * three flags. A change to one side alone shifts every later field.
     */
    public void readFromParcel(Parcel parcel) {
        this.entryId = parcel.readString();
        this.bookId = parcel.readString();
        this.chapterId = parcel.readString();
        this.itemId = parcel.readString();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.icon = parcel.readString();
        this.orderId = parcel.readString();
        this.payType = parcel.readInt();
        this.state = parcel.readInt();
        this.count = parcel.readInt();
        this.mark = parcel.readString();
        this.extra = parcel.readString();
        this.url = parcel.readString();
        this.tip = parcel.readString();
        this.price = parcel.readString();
        this.currency = parcel.readString();
        // A flag comes back true only for a stored 1; writeToParcel writes 1 or 0.
        boolean bl = parcel.readInt() == 1;
        this.paid = bl;
        bl = parcel.readInt() == 1;
        this.free = bl;
        bl = parcel.readInt() == 1;
        this.autoBuy = bl;
    }

    @Override
    public void setId(String string) {
        this.entryId = string;
    }

    @Override
    public void setName(String string) {
        this.name = string;
    }

    @Override
    public void setPayUrl(String string) {
        this.bookId = string;
    }

    /**
     * The selection is kept in the paid field, so isPaid reports it and it is written to the
     * parcel as the first of the three flags.
     */
    @Override
    public void setSelected(boolean bl) {
        this.paid = bl;
    }

    @Override
    public void setCurrency(String string) {
        this.description = string;
    }

    @Override
    public void setChannel(String string) {
        this.mark = string;
    }

    @Override
    public void setTitle(String string) {
        this.chapterId = string;
    }

    @Override
    public void setTimestamp(String string) {
        this.orderId = string;
    }

    @Override
    public void setExtra(String string) {
        this.icon = string;
    }

    @Override
    public void setTradeNo(String string) {
        this.itemId = string;
    }

    @Override
    public void setNotifyUrl(String string) {
        this.currency = string;
    }

    @Override
    public void setOrderId(String string) {
        this.tip = string;
    }

    @Override
    public void setDescription(String string) {
        this.url = string;
    }

    @Override
    public void setPrice(int n) {
        this.payType = n;
    }

    @Override
    public void setSign(String string) {
        this.extra = string;
    }

    @Override
    public void setStatus(int n) {
        this.state = n;
    }

    public void setAutoBuy(boolean bl) {
        this.autoBuy = bl;
    }

    /**
     * The flags argument is not used, and every field is written even when it is null, which
     * Parcel.writeString accepts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.entryId);
        parcel.writeString(this.bookId);
        parcel.writeString(this.chapterId);
        parcel.writeString(this.itemId);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.icon);
        parcel.writeString(this.orderId);
        parcel.writeInt(this.payType);
        parcel.writeInt(this.state);
        parcel.writeInt(this.count);
        parcel.writeString(this.mark);
        parcel.writeString(this.extra);
        parcel.writeString(this.url);
        parcel.writeString(this.tip);
        parcel.writeString(this.price);
        parcel.writeString(this.currency);
        parcel.writeInt(this.paid ? 1 : 0);
        parcel.writeInt(this.free ? 1 : 0);
        parcel.writeInt(this.autoBuy ? 1 : 0);
    }
}

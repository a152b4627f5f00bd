/*
 * Holds a device description as an immutable protobuf message with twenty-five optional fields,
 * and converts it to and from bytes through the Wire library. Instances come either from the
 * constructors or from DeviceBuilder, whose build method hands the builder's fields and the
 * unknown fields it gathered to the full constructor. DeviceAdapter, held in the static ADAPTER,
 * computes the encoded size and writes fields in tag order 1 to 25 followed by the preserved
 * unknown bytes. It decodes by filling a DeviceBuilder one tag at a time and then building it.
 * Nested Geo and DeviceType values go through their own ADAPTER fields, and hashCode caches its
 * result in the inherited hashCode field after the first computation.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

/**
 * app设备信息
 */
public final class Device extends Message<Device, Device.DeviceBuilder> {
    /**
     * Single stateless adapter shared by all instances; the full constructor passes it to the
     * Message base class, so the base has the adapter for this type on every instance.
     */
    public static final ProtoAdapter<Device> ADAPTER = new DeviceAdapter();
    /**
     * user-agent
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
    public final String ua;
    /**
     * ip v4
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String ip;
    /**
     * ip v6
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String ipv6;
    /**
     * 设备语言
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 4)
    public final String language;
    /**
     * 设备地理信息
     */
    @WireField(adapter = "com.tencent.protocol.sspservice.Geo#ADAPTER", tag = 5)
    public final Geo geo;
    /**
     * 设备品牌
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 6)
    public final String brand;
    /**
     * 设备型号
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 7)
    public final String model;
    /**
     * 操作系统
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 8)
    public final String os;
    /**
     * 操作系统版本
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 9)
    public final String osv;
    /**
     * 屏幕宽度
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 10)
    public final Integer width;
    /**
     * 屏幕高度
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 11)
    public final Integer height;
    /**
     * 设备方向
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 12)
    public final String orientation;
    /**
     * 设备网络状况
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 13)
    public final String network;
    /**
     * 运营商
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 14)
    public final String carrier;
    /**
     * 设备分类
     */
    @WireField(adapter = "com.tencent.protocol.sspservice.DeviceType#ADAPTER", tag = 15)
    public final DeviceType devicetype;
    /**
     * ios广告识别号
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 16)
    public final String idfa;
    /**
     * ios广告识别号的md5
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 17)
    public final String idfa_md5;
    /**
     * android设备的imei
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 18)
    public final String imei;
    /**
     * android设备的imei的md5
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 19)
    public final String imei_md5;
    /**
     * 设备的oaid
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 20)
    public final String oaid;
    /**
     * 设备的oaid的md5
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 21)
    public final String oaid_md5;
    /**
     * 设备的caid
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 22)
    public final String caid;
    /**
     * 设备的caid的md5
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 23)
    public final String caid_md5;
    /**
     * android设备的Android Id，明文
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 24)
    public final String android_id;
    /**
     * android设备的Android Id的md5
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 25)
    public final String android_id_m5;

    /**
     * Convenience form that passes ByteString.EMPTY as the last argument in place of caller-supplied
     * unknown fields.
     */
    public Device(String ua, String ip, String ipv6, String language, Geo geo, String brand, String model, String os, String osv, Integer width, Integer height, String orientation, String network, String carrier, DeviceType devicetype, String idfa, String idfa_md5, String imei, String imei_md5, String oaid, String oaid_md5, String caid, String caid_md5, String android_id, String android_id_m5) {
        // Delegates with an empty unknown-field payload, so a Device built this way equals one
        // decoded from bytes only if that decode also found no unrecognised tags, because equals
        // compares the unknown bytes too.
        this(ua, ip, ipv6, language, geo, brand, model, os, osv, width, height, orientation, network, carrier, devicetype, idfa, idfa_md5, imei, imei_md5, oaid, oaid_md5, caid, caid_md5, android_id, android_id_m5, ByteString.EMPTY);
    }

    /**
     * Full constructor used by DeviceBuilder.build; it stores each argument as given with no null
     * check, so any field may be null, and a null field is left out when encoding.
     */
    public Device(String ua, String ip, String ipv6, String language, Geo geo, String brand, String model, String os, String osv, Integer width, Integer height, String orientation, String network, String carrier, DeviceType devicetype, String idfa, String idfa_md5, String imei, String imei_md5, String oaid, String oaid_md5, String caid, String caid_md5, String android_id, String android_id_m5, ByteString unknownFields) {
        // The base class keeps the adapter and the unknown bytes; unknownFields() later returns
        // these bytes to equals, hashCode, encode and newBuilder.
        super(ADAPTER, unknownFields);
        this.ua = ua;
        this.ip = ip;
        this.ipv6 = ipv6;
        this.language = language;
        this.geo = geo;
        this.brand = brand;
        this.model = model;
        this.os = os;
        this.osv = osv;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.network = network;
        this.carrier = carrier;
        this.devicetype = devicetype;
        this.idfa = idfa;
        this.idfa_md5 = idfa_md5;
        this.imei = imei;
        this.imei_md5 = imei_md5;
        this.oaid = oaid;
        this.oaid_md5 = oaid_md5;
        this.caid = caid;
        this.caid_md5 = caid_md5;
        this.android_id = android_id;
        this.android_id_m5 = android_id_m5;
    }

    /**
     * Copies every field plus the unknown bytes into a fresh builder, so calling build on an
     * untouched builder yields an instance equal to this one; the Geo reference is shared, not
     * cloned.
     */
    @Override
    public DeviceBuilder newBuilder() {
        DeviceBuilder builder = new DeviceBuilder();
        builder.ua = this.ua;
        builder.ip = this.ip;
        builder.ipv6 = this.ipv6;
        builder.language = this.language;
        builder.geo = this.geo;
        builder.brand = this.brand;
        builder.model = this.model;
        builder.os = this.os;
        builder.osv = this.osv;
        builder.width = this.width;
        builder.height = this.height;
        builder.orientation = this.orientation;
        builder.network = this.network;
        builder.carrier = this.carrier;
        builder.devicetype = this.devicetype;
        builder.idfa = this.idfa;
        builder.idfa_md5 = this.idfa_md5;
        builder.imei = this.imei;
        builder.imei_md5 = this.imei_md5;
        builder.oaid = this.oaid;
        builder.oaid_md5 = this.oaid_md5;
        builder.caid = this.caid;
        builder.caid_md5 = this.caid_md5;
        builder.android_id = this.android_id;
        builder.android_id_m5 = this.android_id_m5;
        // Without this step a modify-and-rebuild round trip would drop every tag this class does
        // not recognise.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two instances are equal only when their unknown bytes and all twenty-five fields match;
     * Internal.equals treats two nulls as equal, but a null field and an empty-string field are
     * not equal, so a hand-built Device with nulls differs from a builder-built one with
     * empty-string defaults.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The instanceof test also rejects null, and because the class is final no subclass can
        // make equality asymmetric.
        if (!(other instanceof Device)) {
            return false;
        }
        Device o = (Device) other;
        // Unknown bytes are compared first and then each field in tag order; the first mismatch
        // ends the comparison.
        if (unknownFields().equals(o.unknownFields()) && Internal.equals(this.ua, o.ua) && Internal.equals(this.ip, o.ip) && Internal.equals(this.ipv6, o.ipv6) && Internal.equals(this.language, o.language) && Internal.equals(this.geo, o.geo) && Internal.equals(this.brand, o.brand) && Internal.equals(this.model, o.model) && Internal.equals(this.os, o.os) && Internal.equals(this.osv, o.osv) && Internal.equals(this.width, o.width) && Internal.equals(this.height, o.height) && Internal.equals(this.orientation, o.orientation) && Internal.equals(this.network, o.network) && Internal.equals(this.carrier, o.carrier) && Internal.equals(this.devicetype, o.devicetype) && Internal.equals(this.idfa, o.idfa) && Internal.equals(this.idfa_md5, o.idfa_md5) && Internal.equals(this.imei, o.imei) && Internal.equals(this.imei_md5, o.imei_md5) && Internal.equals(this.oaid, o.oaid) && Internal.equals(this.oaid_md5, o.oaid_md5) && Internal.equals(this.caid, o.caid) && Internal.equals(this.caid_md5, o.caid_md5) && Internal.equals(this.android_id, o.android_id) && Internal.equals(this.android_id_m5, o.android_id_m5)) {
            return true;
        }
        return false;
    }

    /**
     * Folds each field into a running value as value*37 + fieldHash, using 0 for a null field and
     * starting from the hash of the unknown bytes; the last field, android_id_m5, is added without
     * a further multiplication. Example: with every field null and unknown-bytes hash U, the
     * result is U multiplied by 37 twenty-four times, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field; a computed value of 0 looks the
        // same as "not yet computed", so such an instance recomputes on every call, which gives
        // the same answer because all fields are final.
        int result = this.hashCode;
        if (result == 0) {
            int hashCode;
            int i2;
            int hashCode2 = (unknownFields().hashCode() * 37) + (this.ua != null ? this.ua.hashCode() : 0);
            if (this.ip != null) {
                hashCode = this.ip.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.ipv6 != null) {
                hashCode = this.ipv6.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.language != null) {
                hashCode = this.language.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.geo != null) {
                hashCode = this.geo.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.brand != null) {
                hashCode = this.brand.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.model != null) {
                hashCode = this.model.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.os != null) {
                hashCode = this.os.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.osv != null) {
                hashCode = this.osv.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.width != null) {
                hashCode = this.width.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.height != null) {
                hashCode = this.height.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.orientation != null) {
                hashCode = this.orientation.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.network != null) {
                hashCode = this.network.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.carrier != null) {
                hashCode = this.carrier.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.devicetype != null) {
                hashCode = this.devicetype.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.idfa != null) {
                hashCode = this.idfa.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.idfa_md5 != null) {
                hashCode = this.idfa_md5.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.imei != null) {
                hashCode = this.imei.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.imei_md5 != null) {
                hashCode = this.imei_md5.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.oaid != null) {
                hashCode = this.oaid.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.oaid_md5 != null) {
                hashCode = this.oaid_md5.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.caid != null) {
                hashCode = this.caid.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.caid_md5 != null) {
                hashCode = this.caid_md5.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.android_id != null) {
                hashCode = this.android_id.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode2 = (hashCode2 * 37) + hashCode;
            if (this.android_id_m5 != null) {
                i2 = this.android_id_m5.hashCode();
            } else {
                i2 = 0;
            }
            result = hashCode2 + i2;
            this.hashCode = result;
        }
        return result;
    }

    /**
     * Appends only non-null fields, each prefixed with ", ", in tag order; values are printed in
     * full, including the identifier fields.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.ua != null) {
            builder.append(", ua=").append(this.ua);
        }
        if (this.ip != null) {
            builder.append(", ip=").append(this.ip);
        }
        if (this.ipv6 != null) {
            builder.append(", ipv6=").append(this.ipv6);
        }
        if (this.language != null) {
            builder.append(", language=").append(this.language);
        }
        if (this.geo != null) {
            builder.append(", geo=").append(this.geo);
        }
        if (this.brand != null) {
            builder.append(", brand=").append(this.brand);
        }
        if (this.model != null) {
            builder.append(", model=").append(this.model);
        }
        if (this.os != null) {
            builder.append(", os=").append(this.os);
        }
        if (this.osv != null) {
            builder.append(", osv=").append(this.osv);
        }
        if (this.width != null) {
            builder.append(", width=").append(this.width);
        }
        if (this.height != null) {
            builder.append(", height=").append(this.height);
        }
        if (this.orientation != null) {
            builder.append(", orientation=").append(this.orientation);
        }
        if (this.network != null) {
            builder.append(", network=").append(this.network);
        }
        if (this.carrier != null) {
            builder.append(", carrier=").append(this.carrier);
        }
        if (this.devicetype != null) {
            builder.append(", devicetype=").append(this.devicetype);
        }
        if (this.idfa != null) {
            builder.append(", idfa=").append(this.idfa);
        }
        if (this.idfa_md5 != null) {
            builder.append(", idfa_md5=").append(this.idfa_md5);
        }
        if (this.imei != null) {
            builder.append(", imei=").append(this.imei);
        }
        if (this.imei_md5 != null) {
            builder.append(", imei_md5=").append(this.imei_md5);
        }
        if (this.oaid != null) {
            builder.append(", oaid=").append(this.oaid);
        }
        if (this.oaid_md5 != null) {
            builder.append(", oaid_md5=").append(this.oaid_md5);
        }
        if (this.caid != null) {
            builder.append(", caid=").append(this.caid);
        }
        if (this.caid_md5 != null) {
            builder.append(", caid_md5=").append(this.caid_md5);
        }
        if (this.android_id != null) {
            builder.append(", android_id=").append(this.android_id);
        }
        if (this.android_id_m5 != null) {
            builder.append(", android_id_m5=").append(this.android_id_m5);
        }
        // Replacing the first two characters swaps the leading ", " for "Device{". Example: ua="x"
        // and width=3 build ", ua=x, width=3", which becomes "Device{ua=x, width=3}"; with every
        // field null the buffer is empty, replace clamps its end to length 0, and the result is
        // "Device{}".
        return builder.replace(0, 2, "Device{").append('}').toString();
    }

    /**
     * LENGTH_DELIMITED because a Device nested inside another message is written as a
     * length-prefixed block of bytes.
     */
    private static final class DeviceAdapter extends ProtoAdapter<Device> {
        public DeviceAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Device.class);
        }

        /**
         * Sums each field's tag-plus-value size; encodedSizeWithTag returns 0 for a null value,
         * matching encode, which skips nulls, so the total equals the byte count encode produces,
         * including the raw unknown bytes appended at the end.
         */
        @Override
        public int encodedSize(Device value) {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ua)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.ip)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.ipv6)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.language)
                    + Geo.ADAPTER.encodedSizeWithTag(5, value.geo)
                    + ProtoAdapter.STRING.encodedSizeWithTag(6, value.brand)
                    + ProtoAdapter.STRING.encodedSizeWithTag(7, value.model)
                    + ProtoAdapter.STRING.encodedSizeWithTag(8, value.os)
                    + ProtoAdapter.STRING.encodedSizeWithTag(9, value.osv)
                    + ProtoAdapter.INT32.encodedSizeWithTag(10, value.width)
                    + ProtoAdapter.INT32.encodedSizeWithTag(11, value.height)
                    + ProtoAdapter.STRING.encodedSizeWithTag(12, value.orientation)
                    + ProtoAdapter.STRING.encodedSizeWithTag(13, value.network)
                    + ProtoAdapter.STRING.encodedSizeWithTag(14, value.carrier)
                    + DeviceType.ADAPTER.encodedSizeWithTag(15, value.devicetype)
                    + ProtoAdapter.STRING.encodedSizeWithTag(16, value.idfa)
                    + ProtoAdapter.STRING.encodedSizeWithTag(17, value.idfa_md5)
                    + ProtoAdapter.STRING.encodedSizeWithTag(18, value.imei)
                    + ProtoAdapter.STRING.encodedSizeWithTag(19, value.imei_md5)
                    + ProtoAdapter.STRING.encodedSizeWithTag(20, value.oaid)
                    + ProtoAdapter.STRING.encodedSizeWithTag(21, value.oaid_md5)
                    + ProtoAdapter.STRING.encodedSizeWithTag(22, value.caid)
                    + ProtoAdapter.STRING.encodedSizeWithTag(23, value.caid_md5)
                    + ProtoAdapter.STRING.encodedSizeWithTag(24, value.android_id)
                    + ProtoAdapter.STRING.encodedSizeWithTag(25, value.android_id_m5)
                    + value.unknownFields().size();
        }

        /**
         * Writes known fields in ascending tag order, then the preserved unknown bytes as they
         * were stored; decode does not depend on this order because it dispatches on each tag as
         * it arrives. Empty strings and zeros are non-null, so they are written like any other
         * value.
         */
        @Override
        public void encode(ProtoWriter writer, Device value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ua);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ip);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.ipv6);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.language);
            Geo.ADAPTER.encodeWithTag(writer, 5, value.geo);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.brand);
            ProtoAdapter.STRING.encodeWithTag(writer, 7, value.model);
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.os);
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.osv);
            ProtoAdapter.INT32.encodeWithTag(writer, 10, value.width);
            ProtoAdapter.INT32.encodeWithTag(writer, 11, value.height);
            ProtoAdapter.STRING.encodeWithTag(writer, 12, value.orientation);
            ProtoAdapter.STRING.encodeWithTag(writer, 13, value.network);
            ProtoAdapter.STRING.encodeWithTag(writer, 14, value.carrier);
            DeviceType.ADAPTER.encodeWithTag(writer, 15, value.devicetype);
            ProtoAdapter.STRING.encodeWithTag(writer, 16, value.idfa);
            ProtoAdapter.STRING.encodeWithTag(writer, 17, value.idfa_md5);
            ProtoAdapter.STRING.encodeWithTag(writer, 18, value.imei);
            ProtoAdapter.STRING.encodeWithTag(writer, 19, value.imei_md5);
            ProtoAdapter.STRING.encodeWithTag(writer, 20, value.oaid);
            ProtoAdapter.STRING.encodeWithTag(writer, 21, value.oaid_md5);
            ProtoAdapter.STRING.encodeWithTag(writer, 22, value.caid);
            ProtoAdapter.STRING.encodeWithTag(writer, 23, value.caid_md5);
            ProtoAdapter.STRING.encodeWithTag(writer, 24, value.android_id);
            ProtoAdapter.STRING.encodeWithTag(writer, 25, value.android_id_m5);
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tag and value pairs until the reader reports the end of this message, routing each
         * known tag to the matching builder setter. Fields absent from the bytes keep the
         * builder's defaults (empty strings, 0, DEVICE_UNKNOWN, null geo), so a decoded Device has
         * non-null values where a hand-built one may hold nulls. A tag that appears twice keeps
         * its later value, since each setter overwrites.
         */
        @Override
        public Device decode(ProtoReader reader) throws IOException {
            DeviceBuilder builder = new DeviceBuilder();
            // The token returned here must be handed back to endMessage to close this nesting
            // level; returning before that call would leave the reader positioned inside this
            // message.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                // -1 means no more fields remain in this message's bytes.
                if (nextTag == -1) {
                    reader.endMessage(token);
                    // build also attaches every unknown field gathered by addUnknownField in the
                    // cases below.
                    return builder.build();
                }
                switch (nextTag) {
                    case 1:
                        builder.setUa(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.setIp(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.setIpv6(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.setLanguage(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.setGeo(Geo.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.setBrand(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.setModel(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.setOs(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 9:
                        builder.setOsv(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 10:
                        builder.setWidth(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 11:
                        builder.setHeight(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 12:
                        builder.setOrientation(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 13:
                        builder.setNetwork(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 14:
                        builder.setCarrier(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 15:
                        // An enum number with no DeviceType constant throws
                        // EnumConstantNotFoundException; instead of failing the whole decode, the
                        // number is kept as an unknown varint under tag 15, and devicetype keeps
                        // its prior value (DEVICE_UNKNOWN unless set earlier). Example: if
                        // DeviceType has no constant for 99, a 99 under tag 15 ends up in the
                        // unknown fields and encode writes it back.
                        try {
                            builder.setDevicetype(DeviceType.ADAPTER.decode(reader));
                            break;
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // The cast widens the enum number to the long that a varint unknown
                            // field holds.
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            break;
                        }
                    case 16:
                        builder.setIdfa(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 17:
                        builder.setIdfaMd5(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 18:
                        builder.setImei(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 19:
                        builder.setImeiMd5(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 20:
                        builder.setOaid(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 21:
                        builder.setOaidMd5(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 22:
                        builder.setCaid(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 23:
                        builder.setCaidMd5(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 24:
                        builder.setAndroidId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 25:
                        builder.setAndroidIdM5(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // peekFieldEncoding reports the wire type of the unrecognised tag, and
                        // that type's raw adapter reads exactly one value of it, so the value can
                        // be stored and later written back by encode.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
        }

        /**
         * Returns a copy in which the nested geo has been passed through Geo's redact and the
         * unknown bytes are dropped; every other field is copied unchanged from newBuilder.
         */
        @Override
        public Device redact(Device value) {
            Device.DeviceBuilder builder = value.newBuilder();
            // The null check matters because Geo.ADAPTER.redact is only called when a Geo is
            // present; a null geo stays null in the copy.
            if (builder.geo != null) {
                builder.geo = Geo.ADAPTER.redact(builder.geo);
            }
            // Clearing here means no unrecognised data is carried into the redacted copy, at the
            // cost of losing those tags on re-encoding.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable accumulator used both by callers and by decode; its public fields can be assigned
     * directly or through the chaining setters, and build turns their current values into an
     * immutable Device.
     */
    public static final class DeviceBuilder extends Message.Builder<Device, DeviceBuilder> {
        /**
         * String fields default to the empty string and numbers to 0 rather than null, so a Device
         * built from a fresh builder carries explicit defaults; because encode writes any non-null
         * value, these defaults are also written to the bytes.
         */
        public String android_id = "";
        public String android_id_m5 = "";
        public String brand = "";
        public String caid = "";
        public String caid_md5 = "";
        public String carrier = "";
        /**
         * Enum default; decode replaces it only when tag 15 holds a number that DeviceType
         * recognises.
         */
        public DeviceType devicetype = DeviceType.DEVICE_UNKNOWN;
        /**
         * Only field left null by default, so an unset geo is omitted from the encoding, from
         * toString and from redaction.
         */
        public Geo geo;
        public String idfa = "";
        public String idfa_md5 = "";
        /**
         * Width and height both default to 0, so they are present in every builder-built Device
         * unless set to null.
         */
        public Integer height = Integer.valueOf(0);
        public String imei = "";
        public String imei_md5 = "";
        public String ip = "";
        public String ipv6 = "";
        public String language = "";
        public String model = "";
        public String network = "";
        public String oaid = "";
        public String oaid_md5 = "";
        public String orientation = "";
        public String os = "";
        public String osv = "";
        public String ua = "";
        public Integer width = Integer.valueOf(0);

        /**
         * Each setter overwrites its field, accepts null (which makes the field absent when
         * encoding), and returns this so calls can be chained; decode uses these setters for every
         * recognised tag.
         */
        public DeviceBuilder setUa(String ua) {
            this.ua = ua;
            return this;
        }

        public DeviceBuilder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public DeviceBuilder setIpv6(String ipv6) {
            this.ipv6 = ipv6;
            return this;
        }

        public DeviceBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Replaces any Geo already held rather than merging with it, so decode keeps only the last
         * Geo seen under tag 5.
         */
        public DeviceBuilder setGeo(Geo geo) {
            this.geo = geo;
            return this;
        }

        public DeviceBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public DeviceBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public DeviceBuilder setOs(String os) {
            this.os = os;
            return this;
        }

        public DeviceBuilder setOsv(String osv) {
            this.osv = osv;
            return this;
        }

        /**
         * No range check is made, so negative widths or heights are stored and encoded as given.
         */
        public DeviceBuilder setWidth(Integer width) {
            this.width = width;
            return this;
        }

        public DeviceBuilder setHeight(Integer height) {
            this.height = height;
            return this;
        }

        public DeviceBuilder setOrientation(String orientation) {
            this.orientation = orientation;
            return this;
        }

        public DeviceBuilder setNetwork(String network) {
            this.network = network;
            return this;
        }

        public DeviceBuilder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }

        /**
         * Passing null here removes the DEVICE_UNKNOWN default, so tag 15 is then left out of the
         * encoding and out of toString.
         */
        public DeviceBuilder setDevicetype(DeviceType devicetype) {
            this.devicetype = devicetype;
            return this;
        }

        public DeviceBuilder setIdfa(String idfa) {
            this.idfa = idfa;
            return this;
        }

        public DeviceBuilder setIdfaMd5(String idfa_md5) {
            this.idfa_md5 = idfa_md5;
            return this;
        }

        public DeviceBuilder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public DeviceBuilder setImeiMd5(String imei_md5) {
            this.imei_md5 = imei_md5;
            return this;
        }

        public DeviceBuilder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public DeviceBuilder setOaidMd5(String oaid_md5) {
            this.oaid_md5 = oaid_md5;
            return this;
        }

        public DeviceBuilder setCaid(String caid) {
            this.caid = caid;
            return this;
        }

        public DeviceBuilder setCaidMd5(String caid_md5) {
            this.caid_md5 = caid_md5;
            return this;
        }

        public DeviceBuilder setAndroidId(String android_id) {
            this.android_id = android_id;
            return this;
        }

        public DeviceBuilder setAndroidIdM5(String android_id_m5) {
            this.android_id_m5 = android_id_m5;
            return this;
        }

        /**
         * Passes the builder's fields in constructor order together with buildUnknownFields, which
         * collects everything given to addUnknownField; the Device stores the field references at
         * this moment, so later assignments to the builder's fields do not change it.
         */
        @Override
        public Device build() {
            return new Device(this.ua, this.ip, this.ipv6, this.language, this.geo, this.brand, this.model, this.os, this.osv, this.width, this.height, this.orientation, this.network, this.carrier, this.devicetype, this.idfa, this.idfa_md5, this.imei, this.imei_md5, this.oaid, this.oaid_md5, this.caid, this.caid_md5, this.android_id, this.android_id_m5, super.buildUnknownFields());
        }
    }
}

/*
 * Defines a response message carrying a status code, an error text, a request id and a repeated
 * list of PosAd entries. SspResponseAdapter converts between this object and protobuf bytes.
 * Decoding fills an SspResponseBuilder tag by tag and then builds the immutable message; encoding
 * writes tags 1 to 4 followed by any preserved unknown bytes. newBuilder yields an editable
 * builder seeded from an existing response.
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
import java.util.List;

public final class SspResponse extends Message<SspResponse, SspResponse.SspResponseBuilder>
{
  public static final ProtoAdapter<SspResponse> ADAPTER = new SspResponseAdapter();

  @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=1)
  public final Integer code;

  @WireField(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=2)
  public final String err_msg;

  @WireField(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=3)
  public final String request_id;

  /**
   * Each tag-4 record is one PosAd decoded by PosAd.ADAPTER, and the list keeps them in wire
   * order.
   */
  @WireField(adapter="com.tencent.protocol.sspservice.PosAd#ADAPTER", label=WireField.Label.REPEATED, tag=4)
  public final List<PosAd> pos_ad;

  public SspResponse(Integer paramInteger, String paramString1, String paramString2, List<PosAd> paramList)
  {
    this(paramInteger, paramString1, paramString2, paramList, ByteString.EMPTY);
  }

  /**
   * code, err_msg and request_id may be null when a response is constructed directly, whereas the
   * builder gives them defaults of 0 and empty strings.
   */
  public SspResponse(Integer paramInteger, String paramString1, String paramString2, List<PosAd> paramList, ByteString parami_2)
  {
    super(ADAPTER, parami_2);
    this.code = paramInteger;
    this.err_msg = paramString1;
    this.request_id = paramString2;
    // equals, hashCode, toString and encode use pos_ad without a null check, so they rely on it
    // holding a list.
    this.pos_ad = Internal.immutableCopyOf("pos_ad", paramList);
  }

  public boolean equals(Object paramObject)
  {
    if (paramObject == this)
      return true;
    if (!(paramObject instanceof SspResponse))
      return false;
    SspResponse localSspResponse = (SspResponse)paramObject;
    // unknownFields are compared first, so responses carrying different unrecognised fields are
    // unequal even when every known field matches.
    return (unknownFields().equals(localSspResponse.unknownFields())) && (Internal.equals(this.code, localSspResponse.code)) && (Internal.equals(this.err_msg, localSspResponse.err_msg)) && (Internal.equals(this.request_id, localSspResponse.request_id)) && (this.pos_ad.equals(localSspResponse.pos_ad));
  }

  public int hashCode()
  {
    // A cached value of 0 means the hash is not yet computed. The pos_ad hash is added at the end
    // without a final multiply by 37.
    int result = this.hashCode;
    if (result == 0)
    {
      result = 37 * unknownFields().hashCode();
      result = 37 * (result + (this.code != null ? this.code.hashCode() : 0));
      result = 37 * (result + (this.err_msg != null ? this.err_msg.hashCode() : 0));
      result = 37 * (result + (this.request_id != null ? this.request_id.hashCode() : 0)) + this.pos_ad.hashCode();
      this.hashCode = result;
    }
    return result;
  }

  public SspResponseBuilder newBuilder()
  {
    SspResponseBuilder localSspResponseBuilder = new SspResponseBuilder();
    localSspResponseBuilder.code = this.code;
    localSspResponseBuilder.err_msg = this.err_msg;
    localSspResponseBuilder.request_id = this.request_id;
    // The builder receives its list from Internal.copyOf, and redact edits that builder list in
    // place.
    localSspResponseBuilder.pos_ad = Internal.copyOf("pos_ad", this.pos_ad);
    localSspResponseBuilder.addUnknownFields(unknownFields());
    return localSspResponseBuilder;
  }

  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if (this.code != null)
      localStringBuilder.append(", code=").append(this.code);
    if (this.err_msg != null)
      localStringBuilder.append(", err_msg=").append(this.err_msg);
    if (this.request_id != null)
      localStringBuilder.append(", request_id=").append(this.request_id);
    // An empty pos_ad is omitted. Constructing a response with code 0, err_msg "bad", a null
    // request_id and an empty list prints SspResponse{code=0, err_msg=bad}.
    if (!this.pos_ad.isEmpty())
      localStringBuilder.append(", pos_ad=").append(this.pos_ad);
    // replace the leading ", " with the message name
    return localStringBuilder.replace(0, 2, "SspResponse{").append('}').toString();
  }

  private static final class SspResponseAdapter extends ProtoAdapter<SspResponse>
  {
    public SspResponseAdapter()
    {
      super(FieldEncoding.LENGTH_DELIMITED, SspResponse.class);
    }

    public int encodedSize(SspResponse paramSspResponse)
    {
      // A null field adds 0. A code of 0 from the builder still adds 2 bytes: one for the tag and
      // one for the varint zero.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, paramSspResponse.code) + ProtoAdapter.STRING.encodedSizeWithTag(2, paramSspResponse.err_msg) + ProtoAdapter.STRING.encodedSizeWithTag(3, paramSspResponse.request_id) + PosAd.ADAPTER.asRepeated().encodedSizeWithTag(4, paramSspResponse.pos_ad) + paramSspResponse.unknownFields().size();
    }

    public SspResponse redact(SspResponse paramSspResponse)
    {
      SspResponse.SspResponseBuilder localSspResponseBuilder = paramSspResponse.newBuilder();
      // Only the PosAd elements and the unknown fields are redacted; code, err_msg and request_id
      // pass through unchanged.
      Internal.redactElements(localSspResponseBuilder.pos_ad, PosAd.ADAPTER);
      localSspResponseBuilder.clearUnknownFields();
      return localSspResponseBuilder.build();
    }

    public SspResponse decode(ProtoReader paramReader) throws IOException
    {
      SspResponse.SspResponseBuilder localSspResponseBuilder = new SspResponse.SspResponseBuilder();
      // The token from beginMessage must go back to endMessage once nextTag returns -1, which
      // closes this message's bounds.
      long token = paramReader.beginMessage();
      while (true)
      {
        int tag = paramReader.nextTag();
        if (tag == -1)
          break;
        switch (tag)
        {
        case 1:
          // A second tag-1 value replaces the first, so the last one on the wire wins; the same
          // holds for tags 2 and 3.
          localSspResponseBuilder.setCode(ProtoAdapter.INT32.decode(paramReader));
          break;
        case 2:
          localSspResponseBuilder.setErrMsg(ProtoAdapter.STRING.decode(paramReader));
          break;
        case 3:
          localSspResponseBuilder.setRequestId(ProtoAdapter.STRING.decode(paramReader));
          break;
        case 4:
          // Each tag-4 occurrence appends one PosAd to the builder's list.
          localSspResponseBuilder.pos_ad.add(PosAd.ADAPTER.decode(paramReader));
          break;
        default:
          // keep fields this version does not know
          FieldEncoding localEncoding = paramReader.peekFieldEncoding();
          // Unrecognised tags are stored with their encoding and raw value, so they survive a
          // decode and re-encode.
          localSspResponseBuilder.addUnknownField(tag, localEncoding, localEncoding.rawProtoAdapter().decode(paramReader));
        }
      }
      paramReader.endMessage(token);
      return localSspResponseBuilder.build();
    }

    public void encode(ProtoWriter paramWriter, SspResponse paramSspResponse) throws IOException
    {
      ProtoAdapter.INT32.encodeWithTag(paramWriter, 1, paramSspResponse.code);
      ProtoAdapter.STRING.encodeWithTag(paramWriter, 2, paramSspResponse.err_msg);
      ProtoAdapter.STRING.encodeWithTag(paramWriter, 3, paramSspResponse.request_id);
      PosAd.ADAPTER.asRepeated().encodeWithTag(paramWriter, 4, paramSspResponse.pos_ad);
      // Unknown bytes are written last, after the known tags, wherever they appeared in the input.
      paramWriter.writeBytes(paramSspResponse.unknownFields());
    }
  }

  public static final class SspResponseBuilder extends Message.Builder<SspResponse, SspResponseBuilder>
  {
    public Integer code = Integer.valueOf(0);
    public String err_msg = "";
    /**
     * Starts as an empty mutable list that decode appends to; build hands it to the constructor.
     */
    public List<PosAd> pos_ad = Internal.newMutableList();
    public String request_id = "";

    public SspResponse build()
    {
      return new SspResponse(this.code, this.err_msg, this.request_id, this.pos_ad, super.buildUnknownFields());
    }

    public SspResponseBuilder setCode(Integer paramInteger)
    {
      this.code = paramInteger;
      return this;
    }

    public SspResponseBuilder setErrMsg(String paramString)
    {
      this.err_msg = paramString;
      return this;
    }

    public SspResponseBuilder setRequestId(String paramString)
    {
      this.request_id = paramString;
      return this;
    }
  }
}

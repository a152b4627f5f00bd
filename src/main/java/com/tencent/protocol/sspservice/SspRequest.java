/*
 * Defines a request message made of a request id, nested App and Device messages, and a repeated
 * list of Position entries. SspRequestAdapter writes the fields in tag order and decodes by
 * dispatching on each tag, handing nested and repeated values to App.ADAPTER, Device.ADAPTER and
 * Position.ADAPTER. Decoding fills a mutable SspRequestBuilder, whose build call produces the
 * immutable message; newBuilder reverses this for edits. Unknown tags are kept as raw bytes and
 * written back on encode.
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

public final class SspRequest extends Message<SspRequest, SspRequest.SspRequestBuilder>
{
  public static final ProtoAdapter<SspRequest> ADAPTER = new SspRequestAdapter();

  @WireField(adapter="com.tencent.protocol.sspservice.App#ADAPTER", tag=2)
  public final App app;

  @WireField(adapter="com.tencent.protocol.sspservice.Device#ADAPTER", tag=3)
  public final Device device;

  /**
   * Each tag-4 record on the wire is one Position, and the list keeps them in the order read.
   */
  @WireField(adapter="com.tencent.protocol.sspservice.Position#ADAPTER", label=WireField.Label.REPEATED, tag=4)
  public final List<Position> position;

  @WireField(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=1)
  public final String request_id;

  /**
   * Passes empty unknown fields; use the five-argument form to keep the bytes from a decoded
   * message.
   */
  public SspRequest(String paramString, App paramApp, Device paramDevice, List<Position> paramList)
  {
    this(paramString, paramApp, paramDevice, paramList, ByteString.EMPTY);
  }

  public SspRequest(String paramString, App paramApp, Device paramDevice, List<Position> paramList, ByteString parami_2)
  {
    super(ADAPTER, parami_2);
    this.request_id = paramString;
    this.app = paramApp;
    this.device = paramDevice;
    // equals, hashCode and toString call methods on position with no null check, so they rely on
    // this field holding a list.
    this.position = Internal.immutableCopyOf("position", paramList);
  }

  public boolean equals(Object paramObject)
  {
    if (paramObject == this)
      return true;
    if (!(paramObject instanceof SspRequest))
      return false;
    SspRequest localSspRequest = (SspRequest)paramObject;
    // Nested messages are compared with their own equals, and the lists are compared element by
    // element in order. The same positions in a different order make two requests unequal.
    return (unknownFields().equals(localSspRequest.unknownFields())) && (Internal.equals(this.request_id, localSspRequest.request_id)) && (Internal.equals(this.app, localSspRequest.app)) && (Internal.equals(this.device, localSspRequest.device)) && (this.position.equals(localSspRequest.position));
  }

  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      result = 37 * unknownFields().hashCode();
      result = 37 * (result + (this.request_id != null ? this.request_id.hashCode() : 0));
      result = 37 * (result + (this.app != null ? this.app.hashCode() : 0));
      // The position hash is added after the last multiply, unlike the other fields. For example,
      // if result is 2 before this line and the device hash is 5, the outcome is 37*(2+5) plus the
      // position hash, which is 259 plus that hash.
      result = 37 * (result + (this.device != null ? this.device.hashCode() : 0)) + this.position.hashCode();
      this.hashCode = result;
    }
    return result;
  }

  public SspRequestBuilder newBuilder()
  {
    SspRequestBuilder localSspRequestBuilder = new SspRequestBuilder();
    localSspRequestBuilder.request_id = this.request_id;
    localSspRequestBuilder.app = this.app;
    localSspRequestBuilder.device = this.device;
    // The builder gets its list from Internal.copyOf, and redact later edits that builder list in
    // place through redactElements.
    localSspRequestBuilder.position = Internal.copyOf("position", this.position);
    localSspRequestBuilder.addUnknownFields(unknownFields());
    return localSspRequestBuilder;
  }

  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if (this.request_id != null)
      localStringBuilder.append(", request_id=").append(this.request_id);
    if (this.app != null)
      localStringBuilder.append(", app=").append(this.app);
    if (this.device != null)
      localStringBuilder.append(", device=").append(this.device);
    // An empty list is left out of the text. A request with only request_id "r1" set and no app or
    // device prints SspRequest{request_id=r1}.
    if (!this.position.isEmpty())
      localStringBuilder.append(", position=").append(this.position);
    // replace the leading ", " with the message name
    return localStringBuilder.replace(0, 2, "SspRequest{").append('}').toString();
  }

  private static final class SspRequestAdapter extends ProtoAdapter<SspRequest>
  {
    public SspRequestAdapter()
    {
      super(FieldEncoding.LENGTH_DELIMITED, SspRequest.class);
    }

    public int encodedSize(SspRequest paramSspRequest)
    {
      // Nested and repeated sizes include each element's tag and length prefix as computed by
      // their adapters. A request_id of "abc" alone contributes 5 bytes: one tag byte, one length
      // byte and three characters.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, paramSspRequest.request_id) + App.ADAPTER.encodedSizeWithTag(2, paramSspRequest.app) + Device.ADAPTER.encodedSizeWithTag(3, paramSspRequest.device) + Position.ADAPTER.asRepeated().encodedSizeWithTag(4, paramSspRequest.position) + paramSspRequest.unknownFields().size();
    }

    public SspRequest redact(SspRequest paramSspRequest)
    {
      SspRequest.SspRequestBuilder localSspRequestBuilder = paramSspRequest.newBuilder();
      // The null checks keep absent nested messages absent; present ones are redacted by their own
      // adapters.
      if (localSspRequestBuilder.app != null)
        localSspRequestBuilder.app = App.ADAPTER.redact(localSspRequestBuilder.app);
      if (localSspRequestBuilder.device != null)
        localSspRequestBuilder.device = Device.ADAPTER.redact(localSspRequestBuilder.device);
      // Replaces each list element with its redacted form, inside the builder's list.
      Internal.redactElements(localSspRequestBuilder.position, Position.ADAPTER);
      localSspRequestBuilder.clearUnknownFields();
      return localSspRequestBuilder.build();
    }

    public SspRequest decode(ProtoReader paramReader) throws IOException
    {
      SspRequest.SspRequestBuilder localSspRequestBuilder = new SspRequest.SspRequestBuilder();
      long token = paramReader.beginMessage();
      while (true)
      {
        int tag = paramReader.nextTag();
        if (tag == -1)
          break;
        switch (tag)
        {
        case 1:
          localSspRequestBuilder.setRequestId(ProtoAdapter.STRING.decode(paramReader));
          break;
        case 2:
          localSspRequestBuilder.setApp(App.ADAPTER.decode(paramReader));
          break;
        case 3:
          localSspRequestBuilder.setDevice(Device.ADAPTER.decode(paramReader));
          break;
        case 4:
          // Appends to the builder's list instead of calling a setter, so each occurrence of tag 4
          // adds one more Position.
          localSspRequestBuilder.position.add(Position.ADAPTER.decode(paramReader));
          break;
        default:
          // keep fields this version does not know
          FieldEncoding localEncoding = paramReader.peekFieldEncoding();
          // Keeps the field's number, encoding and raw value so that encode can write it back
          // after the known fields.
          localSspRequestBuilder.addUnknownField(tag, localEncoding, localEncoding.rawProtoAdapter().decode(paramReader));
        }
      }
      paramReader.endMessage(token);
      return localSspRequestBuilder.build();
    }

    public void encode(ProtoWriter paramWriter, SspRequest paramSspRequest) throws IOException
    {
      ProtoAdapter.STRING.encodeWithTag(paramWriter, 1, paramSspRequest.request_id);
      App.ADAPTER.encodeWithTag(paramWriter, 2, paramSspRequest.app);
      Device.ADAPTER.encodeWithTag(paramWriter, 3, paramSspRequest.device);
      // asRepeated writes one tag-4 record per element, and nothing for an empty list.
      Position.ADAPTER.asRepeated().encodeWithTag(paramWriter, 4, paramSspRequest.position);
      paramWriter.writeBytes(paramSspRequest.unknownFields());
    }
  }

  public static final class SspRequestBuilder extends Message.Builder<SspRequest, SspRequestBuilder>
  {
    public App app;
    public Device device;
    public List<Position> position = Internal.newMutableList();
    /**
     * request_id starts as the empty string while app and device start null, so a request built
     * without setters has no nested messages.
     */
    public String request_id = "";

    public SspRequest build()
    {
      return new SspRequest(this.request_id, this.app, this.device, this.position, super.buildUnknownFields());
    }

    public SspRequestBuilder setApp(App paramApp)
    {
      this.app = paramApp;
      return this;
    }

    public SspRequestBuilder setDevice(Device paramDevice)
    {
      this.device = paramDevice;
      return this;
    }

    public SspRequestBuilder setRequestId(String paramString)
    {
      this.request_id = paramString;
      return this;
    }
  }
}

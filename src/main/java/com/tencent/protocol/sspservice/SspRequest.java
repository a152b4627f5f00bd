package com.tencent.protocol.sspservice;

import com.squareup.wire.f_2;
import com.squareup.wire.j_2;
import com.squareup.wire.l;
import com.squareup.wire.m;
import com.squareup.wire.r;
import com.squareup.wire.s.d_2;

import i.i_2;

import java.io.IOException;
import java.util.List;

/**
 * equals, hashCode and toString use position with no null check, so it must always hold a list,
 * empty when no positions were sent.
 */
public final class SspRequest extends f_2<SspRequest, SspRequest.SspRequestBuilder>
{
  public static final j_2<SspRequest> ADAPTER = new SspRequestAdapter();

  @r(adapter="com.tencent.protocol.sspservice.App#ADAPTER", tag=2)
  public final App app;

  @r(adapter="com.tencent.protocol.sspservice.Device#ADAPTER", tag=3)
  public final Device device;

  /**
   * Repeated field: each tag-4 entry decoded adds one Position, in wire order.
   */
  @r(adapter="com.tencent.protocol.sspservice.Position#ADAPTER", label=r.a.REPEATED, tag=4)
  public final List<Position> position;

  @r(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=1)
  public final String request_id;

  public SspRequest(String paramString, App paramApp, Device paramDevice, List<Position> paramList)
  {
    this(paramString, paramApp, paramDevice, paramList, i_2.i_4);
  }

  public SspRequest(String paramString, App paramApp, Device paramDevice, List<Position> paramList, i_2 parami_2)
  {
    super(ADAPTER, parami_2);
    this.request_id = paramString;
    this.app = paramApp;
    this.device = paramDevice;
    this.position = d_2.b("position", paramList);
  }

  public boolean equals(Object paramObject)
  {
    if (paramObject == this)
      return true;
    if (!(paramObject instanceof SspRequest))
      return false;
    SspRequest localSspRequest = (SspRequest)paramObject;
    // Unknown fields take part in equality, so two requests with the same known fields but
    // different extra tags are unequal.
    return (unknownFields().equals(localSspRequest.unknownFields())) && (d_2.a(this.request_id, localSspRequest.request_id)) && (d_2.a(this.app, localSspRequest.app)) && (d_2.a(this.device, localSspRequest.device)) && (this.position.equals(localSspRequest.position));
  }

  public int hashCode()
  {
    // Cached with 0 meaning not yet computed; a true hash of 0 is recomputed on every call.
    int result = this.hashCode;
    if (result == 0)
    {
      result = 37 * unknownFields().hashCode();
      result = 37 * (result + (this.request_id != null ? this.request_id.hashCode() : 0));
      result = 37 * (result + (this.app != null ? this.app.hashCode() : 0));
      // The result is 37*(37*(37*(37u + r) + a) + d) + p, in tag order, so reordering these steps
      // changes every hash.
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
    localSspRequestBuilder.position = d_2.a("position", this.position);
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
    // An empty list is left out like a null field; with nothing set the result is "SspRequest{}".
    if (!this.position.isEmpty())
      localStringBuilder.append(", position=").append(this.position);
    // replace the leading ", " with the message name
    return localStringBuilder.replace(0, 2, "SspRequest{").append('}').toString();
  }

  private static final class SspRequestAdapter extends j_2<SspRequest>
  {
    public SspRequestAdapter()
    {
      super(com.squareup.wire.b.LENGTH_DELIMITED, SspRequest.class);
    }

    public int encodedSize(SspRequest paramSspRequest)
    {
      // Each term must match a write in encode, unknown fields included, or the reported size
      // disagrees with the bytes written.
      return j_2.STRING.encodedSizeWithTag(1, paramSspRequest.request_id) + App.ADAPTER.encodedSizeWithTag(2, paramSspRequest.app) + Device.ADAPTER.encodedSizeWithTag(3, paramSspRequest.device) + Position.ADAPTER.asRepeated().encodedSizeWithTag(4, paramSspRequest.position) + paramSspRequest.unknownFields().k();
    }

    public SspRequest redact(SspRequest paramSspRequest) throws IllegalAccessException
    {
      SspRequest.SspRequestBuilder localSspRequestBuilder = paramSspRequest.newBuilder();
      // app and device pass through their own adapters only when present; a null one stays null.
      if (localSspRequestBuilder.app != null)
        localSspRequestBuilder.app = App.ADAPTER.redact(localSspRequestBuilder.app);
      if (localSspRequestBuilder.device != null)
        localSspRequestBuilder.device = Device.ADAPTER.redact(localSspRequestBuilder.device);
      d_2.b(localSspRequestBuilder.position, Position.ADAPTER);
      localSspRequestBuilder.clearUnknownFields();
      return localSspRequestBuilder.build();
    }

    public SspRequest decode(l paramReader) throws IOException
    {
      SspRequest.SspRequestBuilder localSspRequestBuilder = new SspRequest.SspRequestBuilder();
      long token = paramReader.a();
      while (true)
      {
        int tag = paramReader.b();
        if (tag == -1)
          break;
        switch (tag)
        {
        case 1:
          localSspRequestBuilder.setRequestId(j_2.STRING.decode(paramReader));
          break;
        case 2:
          localSspRequestBuilder.setApp(App.ADAPTER.decode(paramReader));
          break;
        case 3:
          localSspRequestBuilder.setDevice(Device.ADAPTER.decode(paramReader));
          break;
        case 4:
          // Tag 4 appends instead of overwriting, so wire order is kept and repeated positions all
          // stay.
          localSspRequestBuilder.position.add(Position.ADAPTER.decode(paramReader));
          break;
        default:
          // keep fields this version does not know
          com.squareup.wire.b localEncoding = paramReader.c();
          localSspRequestBuilder.addUnknownField(tag, localEncoding, localEncoding.b().decode(paramReader));
        }
      }
      paramReader.a(token);
      return localSspRequestBuilder.build();
    }

    public void encode(m paramWriter, SspRequest paramSspRequest)
    {
      j_2.STRING.encodeWithTag(paramWriter, 1, paramSspRequest.request_id);
      App.ADAPTER.encodeWithTag(paramWriter, 2, paramSspRequest.app);
      Device.ADAPTER.encodeWithTag(paramWriter, 3, paramSspRequest.device);
      // Written in list order, the same order decode appends them back.
      Position.ADAPTER.asRepeated().encodeWithTag(paramWriter, 4, paramSspRequest.position);
      paramWriter.a(paramSspRequest.unknownFields());
    }
  }

  public static final class SspRequestBuilder extends f_2.a<SspRequest, SspRequestBuilder>
  {
    /**
     * app and device start null, while request_id starts as an empty string.
     */
    public App app;
    public Device device;
    /**
     * There is no setter; callers add to this list directly, as decode does.
     */
    public List<Position> position = d_2.a();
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

/*
 * Defines an immutable protobuf message holding a position id and two integer counts, plus any
 * fields the reader did not recognise, kept as unknownFields. PositionAdapter reads and writes the
 * wire form: decoding fills a PositionBuilder and then calls build, and newBuilder goes the other
 * way to derive edited copies. equals and hashCode both take the unknown bytes into account, so
 * two positions that differ only in unrecognised fields are unequal.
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

public final class Position extends Message<Position, Position.PositionBuilder>
{
  public static final ProtoAdapter<Position> ADAPTER = new PositionAdapter();

  /**
   * Tag numbers in these annotations must agree with the hard-coded ones used in PositionAdapter.
   */
  @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=2)
  public final Integer ad_count;

  @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=3)
  public final Integer ad_reward_trigger;

  @WireField(adapter="com.squareup.wire.ProtoAdapter#INT64", tag=1)
  public final Long pos_id;

  public Position(Long paramLong, Integer paramInteger1, Integer paramInteger2)
  {
    this(paramLong, paramInteger1, paramInteger2, ByteString.EMPTY);
  }

  /**
   * Fields may be null when a Position is built this way, whereas the builder starts them at 0.
   */
  public Position(Long paramLong, Integer paramInteger1, Integer paramInteger2, ByteString parami_2)
  {
    super(ADAPTER, parami_2);
    this.pos_id = paramLong;
    this.ad_count = paramInteger1;
    this.ad_reward_trigger = paramInteger2;
  }

  public boolean equals(Object paramObject)
  {
    if (paramObject == this)
      return true;
    if (!(paramObject instanceof Position))
      return false;
    Position localPosition = (Position)paramObject;
    return (unknownFields().equals(localPosition.unknownFields())) && (Internal.equals(this.pos_id, localPosition.pos_id)) && (Internal.equals(this.ad_count, localPosition.ad_count)) && (Internal.equals(this.ad_reward_trigger, localPosition.ad_reward_trigger));
  }

  public int hashCode()
  {
    // Caches the hash in the inherited hashCode field, with 0 meaning not yet computed. A hash
    // that happens to come out as 0 is therefore recomputed on every call.
    int result = this.hashCode;
    if (result == 0)
    {
      result = 37 * unknownFields().hashCode();
      result = 37 * (result + (this.pos_id != null ? this.pos_id.hashCode() : 0));
      result = 37 * (result + (this.ad_count != null ? this.ad_count.hashCode() : 0));
      result = result + (this.ad_reward_trigger != null ? this.ad_reward_trigger.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if (this.pos_id != null)
      localStringBuilder.append(", pos_id=").append(this.pos_id);
    if (this.ad_count != null)
      localStringBuilder.append(", ad_count=").append(this.ad_count);
    if (this.ad_reward_trigger != null)
      localStringBuilder.append(", ad_reward_trigger=").append(this.ad_reward_trigger);
    // replace the leading ", " with the message name
    return localStringBuilder.replace(0, 2, "Position{").append('}').toString();
  }

  public PositionBuilder newBuilder()
  {
    PositionBuilder localPositionBuilder = new PositionBuilder();
    localPositionBuilder.pos_id = this.pos_id;
    localPositionBuilder.ad_count = this.ad_count;
    localPositionBuilder.ad_reward_trigger = this.ad_reward_trigger;
    // Carrying unknownFields into the builder keeps them when the copy is rebuilt.
    localPositionBuilder.addUnknownFields(unknownFields());
    return localPositionBuilder;
  }

  private static final class PositionAdapter extends ProtoAdapter<Position>
  {
    public PositionAdapter()
    {
      super(FieldEncoding.LENGTH_DELIMITED, Position.class);
    }

    public int encodedSize(Position paramPosition)
    {
      // Each encodedSizeWithTag adds 0 for a null field. With builder defaults, pos_id 0 still
      // costs 2 bytes: one tag byte and one varint byte. An ad_count of 300 costs 3 bytes: the tag
      // plus a two-byte varint.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, paramPosition.pos_id) + ProtoAdapter.INT32.encodedSizeWithTag(2, paramPosition.ad_count) + ProtoAdapter.INT32.encodedSizeWithTag(3, paramPosition.ad_reward_trigger) + paramPosition.unknownFields().size();
    }

    /**
     * None of the three fields is marked redacted, so redaction only drops the unknown fields. The
     * result is a new message built from a fresh builder.
     */
    public Position redact(Position paramPosition)
    {
      Position.PositionBuilder localPositionBuilder = paramPosition.newBuilder();
      localPositionBuilder.clearUnknownFields();
      return localPositionBuilder.build();
    }

    public Position decode(ProtoReader paramReader) throws IOException
    {
      Position.PositionBuilder localPositionBuilder = new Position.PositionBuilder();
      // beginMessage returns a token that must be handed back to endMessage after the loop, which
      // ends when nextTag reports -1 at the end of this message.
      long token = paramReader.beginMessage();
      while (true)
      {
        int tag = paramReader.nextTag();
        if (tag == -1)
          break;
        switch (tag)
        {
        case 1:
          // A repeated tag overwrites the earlier value, so the last occurrence wins.
          localPositionBuilder.setPosId(ProtoAdapter.INT64.decode(paramReader));
          break;
        case 2:
          localPositionBuilder.setAdCount(ProtoAdapter.INT32.decode(paramReader));
          break;
        case 3:
          localPositionBuilder.setAdRewardTrigger(ProtoAdapter.INT32.decode(paramReader));
          break;
        default:
          // keep fields this version does not know
          FieldEncoding localEncoding = paramReader.peekFieldEncoding();
          // The encoding is peeked before the raw value is decoded, because it decides how many
          // bytes to consume.
          localPositionBuilder.addUnknownField(tag, localEncoding, localEncoding.rawProtoAdapter().decode(paramReader));
        }
      }
      paramReader.endMessage(token);
      return localPositionBuilder.build();
    }

    public void encode(ProtoWriter paramWriter, Position paramPosition) throws IOException
    {
      // Writes the fields in tag order 1, 2, 3, skipping null ones, then appends the preserved
      // unknown bytes as they are.
      ProtoAdapter.INT64.encodeWithTag(paramWriter, 1, paramPosition.pos_id);
      ProtoAdapter.INT32.encodeWithTag(paramWriter, 2, paramPosition.ad_count);
      ProtoAdapter.INT32.encodeWithTag(paramWriter, 3, paramPosition.ad_reward_trigger);
      paramWriter.writeBytes(paramPosition.unknownFields());
    }
  }

  public static final class PositionBuilder extends Message.Builder<Position, PositionBuilder>
  {
    /**
     * These defaults of 0 mean a message built without setters carries explicit zero values rather
     * than null, and encode writes them.
     */
    public Integer ad_count = Integer.valueOf(0);
    public Integer ad_reward_trigger = Integer.valueOf(0);
    public Long pos_id = Long.valueOf(0L);

    public Position build()
    {
      // buildUnknownFields gathers whatever addUnknownField and addUnknownFields collected.
      return new Position(this.pos_id, this.ad_count, this.ad_reward_trigger, super.buildUnknownFields());
    }

    public PositionBuilder setAdCount(Integer paramInteger)
    {
      this.ad_count = paramInteger;
      return this;
    }

    public PositionBuilder setAdRewardTrigger(Integer paramInteger)
    {
      this.ad_reward_trigger = paramInteger;
      return this;
    }

    public PositionBuilder setPosId(Long paramLong)
    {
      this.pos_id = paramLong;
      return this;
    }
  }
}

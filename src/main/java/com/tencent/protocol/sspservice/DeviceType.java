/*
 * Maps the device kinds carried in protobuf messages to their wire integers and back, through
 * fromValue and a Wire EnumAdapter that delegates to it.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum DeviceType
  implements WireEnum
{

  DEVICE_UNKNOWN(0),

  PHONE_TABLET(1),

  /**pc*/
  PC(2),

  TV(3),

  /**手机*/
  PHONE(4),

  /**平板*/
  TABLET(5);
  public static final ProtoAdapter<DeviceType> ADAPTER = new DeviceTypeAdapter();
  public final int value;

  private DeviceType(int paramInt)
  {
    this.value = paramInt;
  }

  /**
   * Returns the constant whose wire value matches, or null for any value outside 0 to 5. For 5 the
   * switch falls out to the final return.
   */
  public static DeviceType fromValue(int paramInt)
  {
    switch (paramInt)
    {
    default:
      return null;
    case 0:
      return DEVICE_UNKNOWN;
    case 1:
      return PHONE_TABLET;
    case 2:
      return PC;
    case 3:
      return TV;
    case 4:
      return PHONE;
    case 5:
    }
    return TABLET;
  }

  public int getValue()
  {
    return this.value;
  }

  private static final class DeviceTypeAdapter extends EnumAdapter<DeviceType>
  {
    public DeviceTypeAdapter()
    {
      super(DeviceType.class);
    }

    public DeviceType fromValue(int paramInt)
    {
      return DeviceType.fromValue(paramInt);
    }
  }
}

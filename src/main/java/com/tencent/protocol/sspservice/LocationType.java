/*
 * Maps the location sources used in protobuf messages to wire integers and back; ADAPTER hands
 * each decoded integer to fromValue.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum LocationType
  implements WireEnum
{

  /**未知*/
  LOCATION_UNKNOWN(0),

  /**GPS*/
  GPS_LOCATION(1),

  /**ip*/
  IP(2),

  /**用户输入*/
  USER_PROVIDED(3);
  public static final ProtoAdapter<LocationType> ADAPTER = new LocationTypeAdapter();
  public final int value;

  private LocationType(int paramInt)
  {
    this.value = paramInt;
  }

  /**
   * Looks up a constant by wire value. Values 0 to 3 map to the four constants, with 3 reaching
   * the final return after leaving the switch; anything else gives null.
   */
  public static LocationType fromValue(int paramInt)
  {
    switch (paramInt)
    {
    default:
      return null;
    case 0:
      return LOCATION_UNKNOWN;
    case 1:
      return GPS_LOCATION;
    case 2:
      return IP;
    case 3:
    }
    return USER_PROVIDED;
  }

  public int getValue()
  {
    return this.value;
  }

  private static final class LocationTypeAdapter extends EnumAdapter<LocationType>
  {
    public LocationTypeAdapter()
    {
      super(LocationType.class);
    }

    public LocationType fromValue(int paramInt)
    {
      return LocationType.fromValue(paramInt);
    }
  }
}

package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolData$Response_7001
  extends ProtocolData$BaseProtocalData
{
  public long ActionNewCount;
  public String ActionNewCountString;
  public int ActionNewStatus;
  /**
   * Raw ArrayList with no fixed element type, so readers must cast each item.
   */
  public ArrayList FormList;
  public String Message;
  final ProtocolData protocolData;
  
  public ProtocolData$Response_7001(ProtocolData paramProtocolData)
  {
    super(paramProtocolData);
    this.protocolData = paramProtocolData;
  }
}

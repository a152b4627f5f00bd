package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolData$Response_9001
  extends ProtocolData$BaseProtocalData
{
  public String FocusFormName;
  public int FocusTabID;
  /**
   * Raw ArrayList with no fixed element type; each item must be cast when read.
   */
  public ArrayList FormList;
  public String FrameName;
  public String Title;
  final ProtocolData protocolData;
  
  public ProtocolData$Response_9001(ProtocolData paramProtocolData)
  {
    super(paramProtocolData);
    this.protocolData = paramProtocolData;
  }
}

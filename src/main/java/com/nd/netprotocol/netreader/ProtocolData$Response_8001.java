package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolData$Response_8001
  extends ProtocolData$BaseProtocalData
{
  public String FocusFormName;
  public int FocusTabID;
  public ArrayList FormList;
  public String FrameName;
  public String Title;
  final ProtocolData protocolData;
  
  /**
   * Stores the same owner passed to the base class; all fields start null or 0.
   */
  public ProtocolData$Response_8001(ProtocolData paramProtocolData)
  {
    super(paramProtocolData);
    this.protocolData = paramProtocolData;
  }
}

package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolData$Response_5000
  extends ProtocolData$BaseProtocalData
{
  public String FocusFormName;
  public int FocusTabID;
  public ArrayList FormList;
  public String FrameName;
  public String Title;
  final ProtocolData protocolData;
  
  /**
   * Only binds the owning ProtocolData; every public field stays null or 0 until assigned.
   */
  public ProtocolData$Response_5000(ProtocolData paramProtocolData)
  {
    super(paramProtocolData);
    this.protocolData = paramProtocolData;
  }
}

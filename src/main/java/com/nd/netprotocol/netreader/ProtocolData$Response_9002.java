package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolData$Response_9002
  extends ProtocolData$BaseProtocalData
{
  public String FocusFormName;
  public int FocusTabID;
  public ArrayList FormList;
  public String FrameName;
  public String Title;
  final ProtocolData protocolData;
  
  /**
   * Only binds the owner; FormList stays null until assigned, so check before iterating.
   */
  public ProtocolData$Response_9002(ProtocolData paramProtocolData)
  {
    super(paramProtocolData);
    this.protocolData = paramProtocolData;
  }
}

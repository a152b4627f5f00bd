package com.nd.netprotocol.netreader;

public class ProtocolData$Response_6010
  extends ProtocolData$BaseProtocalData
{
  public String NickName;
  public String SessionID;
  final ProtocolData protocolData;
  
  /**
   * Only binds the owner; NickName and SessionID stay null until assigned.
   */
  public ProtocolData$Response_6010(ProtocolData paramProtocolData)
  {
    super(paramProtocolData);
    this.protocolData = paramProtocolData;
  }
}

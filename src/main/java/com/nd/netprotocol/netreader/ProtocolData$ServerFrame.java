package com.nd.netprotocol.netreader;

import java.util.ArrayList;

public class ProtocolData$ServerFrame
{
  public String FrameName;
  public ArrayList FrameTabList;
  final ProtocolData protocolData;
  
  /**
   * No base class here; FrameName and FrameTabList start null until assigned.
   */
  public ProtocolData$ServerFrame(ProtocolData paramProtocolData)
  {
    this.protocolData = paramProtocolData;
  }
}

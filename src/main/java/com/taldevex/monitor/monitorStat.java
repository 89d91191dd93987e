package com.taldevex.monitor;

// Monitoring statistics of a session.
public class monitorStat
{
}

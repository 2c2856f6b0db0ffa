/*
 * Carries what the VPN tunnel service needs for one connection: session ticket, user, gateway host
 * and port, cipher choice, service list, internet-blocking policy, per-app include and bypass
 * lists, and behaviour flags. It is Serializable so SPNCServiceManagement can put the whole object
 * into a service Intent extra.
 */
package com.garvira.sportal.sdk.vpn;

import com.garvira.comm.net.SPIPRange;
import com.garvira.sportal.entry.SPServiceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SPNCDataInfo implements Serializable {

	private static final long serialVersionUID = -5443388683841050280L;
	
	public byte[] ticket;
	
	public String username;
	
	public String vpn_host;
	
	/**
	 * Stays 443 unless whoever fills the object sets a port.
	 */
	public int vpn_port = 443;
	
	public int errorTimes = 0;
	
	// 国密算法
	public String smxEncryptAlgorithm;
	
	/**
	 * All lists start empty, not null, so builders can call addAll directly and startNC can test
	 * svcList.size().
	 */
	public List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
	
	// 是否开启上网限制
	public boolean inetBlockingEnable = false;
	
	// 上网限制黑名单列表
	public List<SPIPRange> inetBlockingBlackList = new ArrayList<SPIPRange>();
	
	// 允许的应用列表
	public List<String> allowedPkgNames = new ArrayList<String>();
	
	// vpn不处理的应用列表
	public List<String> bypassPkgNames = new ArrayList<String>();
	
	// vpn不处理的IP列表
	public List<String> bypassIPs = new ArrayList<String>();
	
	public boolean autoLogin = false;
	
	public boolean toastMsg = true;
	
	// 使用 DNS GATEWAY 模式
	public boolean dnsGateway = false;
	
	public SPNCDataInfo() {
		
	}
	
	/**
	 * Leaves out ticket, bypassIPs and dnsGateway; startNC writes this string to the log.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SPNCDataInfo[");
		sb.append("vpn=").append(vpn_host).append(":").append(vpn_port);
		sb.append(",username=").append(username);
		sb.append(",smxEncryptAlgorithm=").append(smxEncryptAlgorithm);
		sb.append(",svcList=").append(svcList);
		sb.append(",inetBlockingEnable=").append(inetBlockingEnable);
		sb.append(",inetBlockingBlackList=").append(inetBlockingBlackList);
		sb.append(",allowedPkgNames=").append(allowedPkgNames);
		sb.append(",bypassPkgNames=").append(bypassPkgNames);
		sb.append(",errorTimes=").append(errorTimes);
		sb.append(",autoLogin=").append(autoLogin);
		sb.append(",toastMsg=").append(toastMsg);
		sb.append("]");
		return sb.toString();
	}
}

package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.net.AddressData;
import com.lanrato.riversdk.core.net.ConnectInfo;

import java.util.List;

/**
 * Reads and writes the cached host/IP connection records. The AddressData methods are deprecated.
 */
interface DnsDao {
    /**
     * 根据域名、ip、连接日期获取数据
     * @param queryName
     * @param ip
     * @param date
     * @return
     */
	public ConnectInfo getConnectInfo(String queryName, String ip, String date);
    
    /**
     * 获取所有地址数据
     * @return
     */
	@Deprecated
	public List<AddressData> getAllAddressDatas();
    
    /**
     * 添加地址数据
     * @param addressData
     */
	@Deprecated
	public void addAddressData(AddressData addressData);
    
    /**
     * 更新连接数据
     * @param connectInfo
     */
	public void updateIPConnectInfo(ConnectInfo connectInfo);
    
    /**
     * 删除某天之前的所有数据
     * @param dayOfCurrent
     */
	public void deleteConnectInfos(String dayOfCurrent);
    
    /**
     * 获取所有连接数据
     * @param date 按日期获取
     * @return
     */
	public List<ConnectInfo> getAllConnectInfos(String date);
    
    /**
     * 更新地址数据
     * @param addressData
     */
	@Deprecated
	public void updateIPAddressData(AddressData addressData);
    
    /**
     * 添加连接数据
     * @param connectInfo
     */
	public void addConnectInfo(ConnectInfo connectInfo);
	
}

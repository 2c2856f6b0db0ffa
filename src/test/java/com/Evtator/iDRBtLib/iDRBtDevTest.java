package com.Evtator.iDRBtLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.idreader.IdCardReaderDevice;

/** Reading an ID card from the stand-in reader over Robolectric's Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {iDRBtDevTest.ReaderDevice.class, iDRBtDevTest.ReaderSocket.class})
public class iDRBtDevTest {

    /** The reader's RFCOMM socket (the code asks for an insecure one, which Robolectric lacks). */
    @Implements(BluetoothDevice.class)
    public static class ReaderDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** A socket whose other end is the stand-in reader. */
    @Implements(BluetoothSocket.class)
    public static class ReaderSocket extends ShadowBluetoothSocket {
        static IdCardReaderDevice reader;

        @Implementation
        @Override
        protected InputStream getInputStream() {
            return reader.toHost();
        }

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            return reader.fromHost();
        }
    }

    private final iDRBtDev dev = new iDRBtDev();
    private BluetoothDevice device;

    @Before
    public void setUp() {
        ReaderSocket.reader = new IdCardReaderDevice("张三", "1", "01", "19800101",
                "北京市东城区景山前街4号", "110101198001010011", "北京市公安局东城分局", "20150101", "20350101");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    }

    @Test
    public void readsCardTextAndPhoto() {
        assertEquals(0, dev.openDevice(device));
        assertEquals(0, dev.GetSamStaus());
        assertEquals(0, dev.Authenticate());

        iDRBtDev.SecondIDInfo info = dev.new SecondIDInfo();
        assertEquals(0, dev.ReadBaseMsg(info));
        assertEquals("张三", info.name);
        assertEquals("男", info.gender);
        assertEquals("汉", info.folk);
        assertEquals("19800101", info.birthday);
        assertEquals("北京市东城区景山前街4号", info.address);
        assertEquals("110101198001010011", info.id);
        assertEquals("北京市公安局东城分局", info.agency);
        assertEquals("20350101", info.expireEnd);
        assertNotNull(info.photo);
        assertEquals(102, info.photo.getWidth());
        dev.closeDevice();
    }

    @Test
    public void aFullLengthAddressIsFormattedWhole() {
        // 35 characters, with digit runs across both line breaks (after 11 and after 22)
        String address = "广东省深圳市南山区粤123号科技园南区高新南路456号创维大厦A座十楼";
        ReaderSocket.reader = new IdCardReaderDevice("李四", "1", "01", "19900202",
                address, "440305199002020022", "深圳市公安局南山分局", "20200101", "20400101");
        assertEquals(0, dev.openDevice(device));
        assertEquals(0, dev.Authenticate());
        iDRBtDev.SecondIDInfo info = dev.new SecondIDInfo();
        assertEquals(0, dev.ReadBaseMsg(info));
        assertEquals(address, info.address);

        String text = info.getFormatIDCardText();
        assertTrue(text, text.contains("广东省深圳市南山区粤123"));
        assertTrue(text, text.contains("号科技园南区高新南路456"));
        assertTrue(text, text.contains("号创维大厦A座十楼"));
        dev.closeDevice();
    }

    @Test
    public void noCardOnReaderFailsAuthentication() {
        ReaderSocket.reader.setCardPresent(false);
        assertEquals(0, dev.openDevice(device));
        // findIDCard sees status 80 instead of 9F: -5, reported as -15
        assertEquals(-15, dev.Authenticate());
        dev.closeDevice();
    }
}

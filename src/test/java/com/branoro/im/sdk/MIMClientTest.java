package com.branoro.im.sdk;

import android.content.Context;

import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.StatusCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.im.ImServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Two users on the IM stand-in, one after the other through MIMClient (a process holds one IM
 * user): what one sends while the other is away reaches the other at his next login.
 */
@RunWith(RobolectricTestRunner.class)
public class MIMClientTest {
    private static final String APPKEY = "appkey";
    private ImServer server;
    private Context context;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = new ImServer(APPKEY);
        server.addUser("alice", "pw-a", "Alice");
        server.addUser("bob", "pw-b", "Bob");
        server.addUser("carol", "pw-c", "Carol");
        server.start(0, 0);
        context = RuntimeEnvironment.getApplication();
        MIMClient.builder(context).appkey(APPKEY).sidDelimiter("#").debug(true)
                .msgServer("127.0.0.1").msgPort(server.getPort())
                .fileServer("127.0.0.1").filePort(server.getFilePort())
                .init();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        MIMClient.disconnect();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        return await(type, 20000);
    }

    @SuppressWarnings("unchecked")
    private <T> T await(Class<T> type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (Object e; (e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(e)) {
                return (T) e;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private AuthEvent awaitAuth(AuthType... ends) throws InterruptedException {
        return awaitAuth(20000, ends);
    }

    private AuthEvent awaitAuth(long timeoutMillis, AuthType... ends) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            AuthEvent auth = await(AuthEvent.class, Math.max(1, end - System.currentTimeMillis()));
            if (Arrays.asList(ends).contains(auth.getAuthType())) {
                return auth;
            }
        }
    }

    /**
     * Connects, again while MIMClient still winds down the last user's link (it ignores a connect
     * until then), and waits for the login's outcome.
     */
    private AuthEvent connect(String user, String password) throws Exception {
        MIMSdkOption option = new MIMSdkOption();
        option.username = user;
        option.password = password;
        for (int i = 0; i < 10; i++) {
            MIMClient.connect(option);
            try {
                return awaitAuth(2000, AuthType.LOGIN_SUCCESS, AuthType.LOGIN_FAILED);
            } catch (AssertionError notYet) {
                // try again
            }
        }
        throw new AssertionError("no login outcome for " + user);
    }

    private void login(String user, String password) throws Exception {
        MIMClient.disconnect();
        events.clear();
        assertEquals(AuthType.LOGIN_SUCCESS, connect(user, password).getAuthType());
    }

    private IMMessage chat(String from, String to, MessageType.SubType subType, String body) {
        IMMessage msg = new IMMessage();
        msg.setFId(from);
        msg.setToId(to);
        msg.setScene(IMMessage.SCENE_P2P);
        msg.setType(MessageType.MESSAGE_CHAT.getTypeValue());
        msg.setSubType(subType.getValue());
        msg.setBody(body);
        msg.setfApp(APPKEY);
        return msg;
    }

    private IMMessage notice(String from, String to, MessageType.SubType subType, String mid) throws Exception {
        IMMessage msg = new IMMessage();
        msg.setFId(from);
        msg.setToId(to);
        msg.setScene(IMMessage.SCENE_P2P);
        msg.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
        msg.setSubType(subType.getValue());
        msg.setBody(new JSONObject().put("mids", new JSONArray().put(mid)).toString());
        return msg;
    }

    /**
     * Sends and returns the message as the server took it (with its mid).
     */
    private IMMessage send(IMMessage msg) throws InterruptedException {
        MIMClient.getManager(ChatManager.class).sendMsg(msg);
        return await(MessageSentEvent.class).getMessage();
    }

    private IMMessage receive() throws InterruptedException {
        return await(MessageReceivedEvent.class).getList().get(0);
    }

    @Test
    public void logsInAndExchangesText() throws Exception {
        login("alice", "pw-a");
        assertTrue(server.isOnline("alice"));
        IMMessage sent = send(chat("alice", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "hello bob"));
        assertNotNull(sent.getMid());

        login("bob", "pw-b");
        IMMessage got = receive();
        assertEquals("hello bob", got.getBody());
        assertEquals(sent.getMid(), got.getMid());
        assertEquals(MIMClient.getManager(SidManager.class).getChatSid("alice", "bob"), got.getSId());
        assertEquals("hello bob", MIMClient.getManager(MessageManager.class).queryByMid(sent.getMid()).getBody());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AuthEvent auth = connect("alice", "wrong");
        assertEquals(AuthType.LOGIN_FAILED, auth.getAuthType());
        assertEquals("IM_2001", auth.getErrorCode());
    }

    @Test
    public void secondLoginElsewhereKicksFirst() throws Exception {
        login("alice", "pw-a");
        Socket other = new Socket("127.0.0.1", server.getPort());
        byte[] body = new JSONObject().put("sid", "user").put("cid", "login").put("sq", 1)
                .put("data", new JSONObject().put("username", "alice").put("password", "pw-a")).toString().getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(other.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        AuthEvent kicked = awaitAuth(AuthType.KICKED);
        assertEquals(StatusCode.IM_1001.getCode(), kicked.getErrorCode());
        new DataInputStream(other.getInputStream()).readInt();
        other.close();
    }

    private File file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private String upload(File file, int needThum) throws Exception {
        IMMessage tag = new IMMessage();
        MIMClient.getManager(FileManager.class).sendFileReq("bob", file.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, needThum, tag);
        return await(FileTransDoneEvent.class).getTaskId();
    }

    @Test
    public void exchangesAnImageAndAFile() throws Exception {
        File image = file("photo.png", 150 * 1024);
        File doc = file("report.pdf", 70 * 1024);
        login("alice", "pw-a");
        String imageTask = upload(image, 1);
        send(chat("alice", "bob", MessageType.SubType.MESSAGE_CHAT_IMAGE,
                new JSONObject().put("taskId", imageTask).put("fName", "photo.png").put("fSize", image.length()).toString()));
        String docTask = upload(doc, 0);
        send(chat("alice", "bob", MessageType.SubType.MESSAGE_CHAT_FILE,
                new JSONObject().put("taskId", docTask).put("fName", "report.pdf").put("fSize", doc.length()).toString()));

        login("bob", "pw-b");
        FileManager files = MIMClient.getManager(FileManager.class);
        IMMessage imageMsg = null;
        for (IMMessage m : await(MessageReceivedEvent.class).getList()) {
            if (m.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                imageMsg = m;
            }
        }
        imageMsg.serial();
        assertEquals(imageTask, imageMsg.getElementImage().taskId);
        files.downloadThum(imageMsg, imageTask);
        assertTrue(await(FileTransDoneEvent.class).isThum());
        files.downloadFile(imageMsg, imageTask);
        FileTransDoneEvent imageDone = await(FileTransDoneEvent.class);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(imageDone.getFileStateInfo().getFilePath()).toPath()));

        files.downloadFile(new IMMessage(), docTask);
        FileTransDoneEvent docDone = await(FileTransDoneEvent.class);
        assertEquals(docTask, docDone.getTaskId());
        assertEquals("report.pdf", new File(docDone.getFileStateInfo().getFilePath()).getName());
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(new File(docDone.getFileStateInfo().getFilePath()).toPath()));
    }

    @Test
    public void unknownFileFailsToDownload() throws Exception {
        login("bob", "pw-b");
        MIMClient.getManager(FileManager.class).downloadFile(new IMMessage(), "f-none");
        assertEquals(8, await(FileErrorEvent.class).getCode());
    }

    @Test
    public void readReceiptAndRecall() throws Exception {
        login("alice", "pw-a");
        IMMessage first = send(chat("alice", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "read me"));

        login("bob", "pw-b");
        IMMessage got = receive();
        assertEquals(1, got.getIsAtMe());
        MIMClient.getManager(ChatManager.class).sendMsg(notice("bob", "alice", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ, got.getMid()));
        assertTrue(await(MessageHasReadEvent.class).body.contains(got.getMid()));

        login("alice", "pw-a");
        IMMessage read = await(MessageReadStatusChangeEvent.class).getItem();
        assertEquals(first.getMid(), read.getMid());
        assertTrue(read.containRead("bob", APPKEY));
        IMMessage second = send(chat("alice", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "oops"));
        MIMClient.getManager(ChatManager.class).sendMsg(notice("alice", "bob", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL, second.getMid()));
        assertTrue(await(MessageRecallEvent.class).body.contains(second.getMid()));

        login("bob", "pw-b");
        MessageRecallEvent recall = await(MessageRecallEvent.class);
        assertTrue(recall.body.contains(second.getMid()));
    }

    @Test
    public void createsAGroupAndAddsAMember() throws Exception {
        login("alice", "pw-a");
        GroupChatManager groups = MIMClient.getManager(GroupChatManager.class);
        groups.createGroup(Collections.singletonList(new UserIdentifierInfo("bob", APPKEY, "Bob")), "head", "alice", "Team A");
        TeamInfo team = await(TeamCreatedEvent.class).getData();
        assertEquals("Team A", team.getName());
        assertEquals(team.getName(), groups.getTeamInfoLocal(team.getTeam_id()).getName());
        groups.addTeamMembers(team.getTeam_id(), "alice", Collections.singletonList(new UserIdentifierInfo("carol", APPKEY, "Carol")), "");
        MemberList members = groups.getTeamMembersSync(team.getTeam_id(), "alice", "");
        assertEquals(3, members.getMemberList().size());

        login("carol", "pw-c");
        TeamInfo joined = await(TeamJoinEvent.class).getTeamInfo();
        assertEquals(team.getTeam_id(), joined.getTeam_id());
        assertEquals(GroupChatManager.State.EXIST, groups.exists(team.getTeam_id()));
    }
}

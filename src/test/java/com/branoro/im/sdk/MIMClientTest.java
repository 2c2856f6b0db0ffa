package com.branoro.im.sdk;

import android.content.Context;

import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.PassTeamApplyEvent;
import com.branoro.im.sdk.events.TeamApplyEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.TrafficManager;
import com.branoro.im.sdk.manager.UserManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.ShareFileInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.request.GetTeamShareFileListReq;
import com.branoro.im.sdk.model.request.RemoveTeamShareFileReq;
import com.branoro.im.sdk.model.resp.GetTeamShareFileListResp;
import com.branoro.im.sdk.network.IMClientMsgHandler;
import com.branoro.im.sdk.network.IMResponse;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.ResponseHandler;
import com.branoro.im.sdk.network.file.FileTaskHelper;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.StatusCode;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.MapTestSupport;

import io.netty.channel.ChannelFuture;
import io.netty.handler.timeout.IdleStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.junit.rules.TimeoutRule;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import standin.im.ImServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Users of the stand-in's seed (stubs/standin/data/server.json) on its IM server, one after the
 * other through MIMClient (a process holds one IM user): what one sends while the other is away
 * reaches the other at his next login. The server lives as long as the JVM, so each test looks
 * for its own messages and teams among whatever else is waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class MIMClientTest {
    /** The company's app key; the IM server and file server as the server list hands them out. */
    private static final String APPKEY = "c2549d8e";
    private static final String CAROL = "carol-pass-3", DAVE = "dave-pass-4", BOB = "bob-pass-2";

    /**
     * A hang fails: a test still running after two minutes is interrupted; one that a wait no
     * interrupt ends (a deadlock) still holds two minutes later has every thread's stack printed
     * and the JVM halted, so the build fails instead of blocking.
     */
    @Rule
    public final RuleChain timeout = RuleChain.outerRule(MIMClientTest::haltWhenHung).around(TimeoutRule.seconds(120));

    private static Statement haltWhenHung(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Thread watchdog = new Thread(() -> {
                    try {
                        Thread.sleep(240000);
                    } catch (InterruptedException finished) {
                        return;
                    }
                    PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
                    err.println(description + " hangs:");
                    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                        err.println("\"" + thread.getKey().getName() + "\" " + thread.getKey().getState());
                        for (StackTraceElement frame : thread.getValue()) {
                            err.println("\tat " + frame);
                        }
                    }
                    Runtime.getRuntime().halt(1);
                }, "hang watchdog");
                watchdog.setDaemon(true);
                watchdog.start();
                try {
                    test.evaluate();
                } finally {
                    watchdog.interrupt();
                }
            }
        };
    }

    private Context context;
    /** The events posted so far that no await took, in their order; its monitor is told of each. */
    private final List<Object> events = new ArrayList<>();
    /** Other devices' sockets, closed after the test. */
    private final List<Socket> devices = new ArrayList<>();
    /** A download to pause as soon as its first chunk is in (the user taps pause while it runs). */
    private volatile String pauseTask;

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof FileTransProcessEvent && ((FileTransProcessEvent) event).getTaskId().equals(pauseTask)) {
            pauseTask = null;
            MIMClient.getManager(FileManager.class).pause(((FileTransProcessEvent) event).getTaskId(), new IMMessage());
        }
        synchronized (events) {
            events.add(event);
            events.notifyAll();
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        MIMClient.builder(context).appkey(APPKEY).sidDelimiter("#").debug(true)
                .msgServer("im.example").msgPort(8000)
                .fileServer("im.example").filePort(8001)
                .init();
        EventBus.getDefault().register(this);
    }

    /** Logs out, closes the other devices' links and waits until the server has let all go. */
    @After
    public void tearDown() throws Exception {
        try {
            MIMClient.disconnect();
            awaitIdle();
            for (Socket device : devices) {
                device.close();
            }
            for (String user : new String[]{"carol", "dave", "bob"}) {
                ImServer.drop(user);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Waits until MIMClient's connection thread has ended and its link is closed: it ignores a
     * connect until then.
     */
    private static void awaitIdle() throws Exception {
        Field running = MIMClient.class.getDeclaredField("isIMThreadRunning");
        running.setAccessible(true);
        AtomicBoolean connecting = (AtomicBoolean) running.get(null);
        waitUntil(() -> !connecting.get() && !MIMClient.getManager(IMSocketClient.class).isConnected());
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        return await(type, 20000, e -> true);
    }

    private <T> T await(Class<T> type, Predicate<T> wanted) throws InterruptedException {
        return await(type, 20000, wanted);
    }

    /**
     * Takes the first event of the type that is wanted, posted before or within the time; the
     * others stay (events of different threads come in any order).
     */
    @SuppressWarnings("unchecked")
    private <T> T await(Class<T> type, long timeoutMillis, Predicate<T> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (events) {
            while (true) {
                for (Iterator<Object> it = events.iterator(); it.hasNext(); ) {
                    Object e = it.next();
                    if (type.isInstance(e) && wanted.test((T) e)) {
                        it.remove();
                        return (T) e;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no " + type.getSimpleName());
                }
                events.wait(left);
            }
        }
    }

    private AuthEvent awaitAuth(long timeoutMillis, AuthType... ends) throws InterruptedException {
        return await(AuthEvent.class, timeoutMillis, auth -> Arrays.asList(ends).contains(auth.getAuthType()));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Connects once MIMClient is idle and waits for the login's outcome. */
    private AuthEvent connect(MIMSdkOption option) throws Exception {
        awaitIdle();
        MIMClient.connect(option);
        return awaitAuth(20000, AuthType.LOGIN_SUCCESS, AuthType.LOGIN_FAILED);
    }

    private AuthEvent connect(String user, String password) throws Exception {
        MIMSdkOption option = new MIMSdkOption();
        option.username = user;
        option.password = password;
        return connect(option);
    }

    private void login(String user, String password) throws Exception {
        MIMClient.disconnect();
        awaitIdle();
        synchronized (events) {
            events.clear();
        }
        assertEquals(AuthType.LOGIN_SUCCESS, connect(user, password).getAuthType());
    }

    /** Another device logs in beside MIMClient; answers the socket after the login's reply. */
    private Socket elsewhere(String user, String password) throws Exception {
        Socket socket = new Socket();
        devices.add(socket);
        socket.connect(new InetSocketAddress("im.example", 8000), 20000);
        socket.setSoTimeout(20000);
        byte[] body = new JSONObject().put("sid", "user").put("cid", "login").put("sq", 1)
                .put("data", new JSONObject().put("username", user).put("password", password)).toString().getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        in.readFully(new byte[in.readInt()]);
        return socket;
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

    /** A message into a team, as MessageBuilder makes one for a group session (its sid the team's id). */
    private IMMessage teamChat(String from, String teamId, MessageType.SubType subType, String body) {
        IMMessage msg = chat(from, teamId, subType, body);
        msg.setSId(teamId);
        msg.setScene(IMMessage.SCENE_TEAM_G);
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
        int sq = msg.getSq();   // the request's, given by sendMsg
        return await(MessageSentEvent.class, e -> e.getMessage().getSq() == sq).getMessage();
    }

    /** The received message of this mid, among whatever else arrives. */
    private IMMessage receive(String mid) throws InterruptedException {
        IMMessage[] found = new IMMessage[1];
        await(MessageReceivedEvent.class, e -> {
            for (IMMessage m : e.getList()) {
                if (mid.equals(m.getMid())) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private TeamInfo createGroup(String owner, String name, String... members) throws Exception {
        UserIdentifierInfo[] users = new UserIdentifierInfo[members.length];
        for (int i = 0; i < members.length; i++) {
            users[i] = new UserIdentifierInfo(members[i], APPKEY, members[i]);
        }
        MIMClient.getManager(GroupChatManager.class).createGroup(Arrays.asList(users), "head", owner, name);
        return await(TeamCreatedEvent.class, e -> name.equals(e.getData().getName())).getData();
    }

    @Test
    public void logsInAndExchangesText() throws Exception {
        login("carol", CAROL);
        assertTrue(ImServer.online("carol"));
        IMMessage sent = send(chat("carol", "dave", MessageType.SubType.MESSAGE_CHAT_COMMON, "hello dave"));
        assertNotNull(sent.getMid());

        login("dave", DAVE);
        IMMessage got = receive(sent.getMid());
        assertEquals("hello dave", got.getBody());
        assertEquals(MIMClient.getManager(SidManager.class).getChatSid("carol", "dave"), got.getSId());
        assertEquals("hello dave", MIMClient.getManager(MessageManager.class).queryByMid(sent.getMid()).getBody());
    }

    /**
     * As the app signs in: the platform login (com.branoro.map), then the IM login with the
     * user's password and the platform's token; the token the IM login hands out (which the app
     * gives the platform SDK) is a session of the platform's servers.
     */
    @Test
    public void theImLoginIsASessionOfThePlatform() throws Exception {
        MapTestSupport.start();
        try {
            MapTestSupport.login("carol", CAROL);
            MIMSdkOption option = new MIMSdkOption();
            option.username = "carol";
            option.password = CAROL;
            option.accessToken = MapSDK.getAccessToken();
            assertEquals(AuthType.LOGIN_SUCCESS, connect(option).getAuthType());

            MapSDK.setAccessToken(MIMClient.getIMUserInfo().getAccessToken());
            assertTrue(MapSDK.provideMapRestClient(context).getFeedbackTemplate().blockingFirst().isSuccess());
        } finally {
            MapTestSupport.stop();
        }
    }

    /**
     * A login the server accepts without the whole result (no user info, privileges or cookies)
     * still logs in, and the app's crash reporting is told of it.
     */
    @Test
    public void aLoginAcceptedWithoutItsWholeResultStillLogsIn() throws Exception {
        List<Throwable> reports = Collections.synchronizedList(new ArrayList<>());
        MIMClient.builder(context).appkey(APPKEY).sidDelimiter("#").debug(true)
                .msgServer("im.example").msgPort(8000)
                .fileServer("im.example").filePort(8001)
                .optionCallBack(reports::add)
                .init();
        new IMClientMsgHandler(new MIMSdkOption(), null).channelRead(null, new JSONObject().put("sq", 1).put("cid", "login").put("success", true)
                .put("data", new JSONObject().put("loginRes", new JSONObject().put("accessToken", "t1"))).toString());
        awaitAuth(20000, AuthType.LOGIN_SUCCESS);
        assertTrue(reports.get(0).getMessage().contains("userInfo=false"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AuthEvent auth = connect("carol", "wrong");
        assertEquals(AuthType.LOGIN_FAILED, auth.getAuthType());
        assertEquals("IM_2001", auth.getErrorCode());
    }

    @Test
    public void secondLoginElsewhereKicksFirst() throws Exception {
        login("carol", CAROL);
        elsewhere("carol", CAROL);
        AuthEvent kicked = awaitAuth(20000, AuthType.KICKED);
        assertEquals(StatusCode.IM_1001.getCode(), kicked.getErrorCode());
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

    private String upload(String to, File file, int needThum) throws Exception {
        IMMessage tag = new IMMessage();
        MIMClient.getManager(FileManager.class).sendFileReq(to, file.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, needThum, tag);
        return await(FileTransDoneEvent.class, e -> e.getMessage() == tag).getTaskId();
    }

    @Test
    public void exchangesAnImageAndAFile() throws Exception {
        File image = file("photo.png", 150 * 1024);
        File doc = file("report.pdf", 70 * 1024);
        login("carol", CAROL);
        String imageTask = upload("dave", image, 1);
        IMMessage sent = send(chat("carol", "dave", MessageType.SubType.MESSAGE_CHAT_IMAGE,
                new JSONObject().put("taskId", imageTask).put("fName", "photo.png").put("fSize", image.length()).toString()));
        String docTask = upload("dave", doc, 0);
        send(chat("carol", "dave", MessageType.SubType.MESSAGE_CHAT_FILE,
                new JSONObject().put("taskId", docTask).put("fName", "report.pdf").put("fSize", doc.length()).toString()));

        login("dave", DAVE);
        FileManager files = MIMClient.getManager(FileManager.class);
        IMMessage imageMsg = receive(sent.getMid());
        imageMsg.serial();
        assertEquals(imageTask, imageMsg.getElementImage().taskId);
        files.downloadThum(imageMsg, imageTask);
        await(FileTransDoneEvent.class, FileTransDoneEvent::isThum);
        files.downloadFile(imageMsg, imageTask);
        FileTransDoneEvent imageDone = await(FileTransDoneEvent.class, e -> !e.isThum());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(imageDone.getFileStateInfo().getFilePath()).toPath()));

        files.downloadFile(new IMMessage(), docTask);
        FileTransDoneEvent docDone = await(FileTransDoneEvent.class, e -> docTask.equals(e.getTaskId()));
        assertEquals(docTask, docDone.getTaskId());
        assertEquals("report.pdf", new File(docDone.getFileStateInfo().getFilePath()).getName());
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(new File(docDone.getFileStateInfo().getFilePath()).toPath()));
    }

    @Test
    public void unknownFileFailsToDownload() throws Exception {
        login("dave", DAVE);
        MIMClient.getManager(FileManager.class).downloadFile(new IMMessage(), "f-none");
        assertEquals(8, await(FileErrorEvent.class).getCode());
    }

    /** As ChatBean pauses a download and later starts it again. */
    @Test
    public void aPausedDownloadGoesOnWhereItStopped() throws Exception {
        File manual = file("manual.pdf", 1024 * 1024);
        login("carol", CAROL);
        String task = upload("dave", manual, 0);

        login("dave", DAVE);
        FileManager files = MIMClient.getManager(FileManager.class);
        pauseTask = task;
        files.downloadFile(new IMMessage(), task);
        String part = await(FilePauseEvent.class).getFileStateInfo().getFilePath();
        waitUntil(() -> files.fetchFileInfoByTaskId(task).getOffset() > 0);   // the chunk under way is in, no more pulled
        long kept = new File(part).length();
        assertTrue(kept > 0 && kept < manual.length());

        FileTaskHelper.popAllMessagesByTaskId(task);
        files.downloadFile(new IMMessage(), task);
        FileTransDoneEvent done = await(FileTransDoneEvent.class, e -> task.equals(e.getTaskId()));
        assertArrayEquals(Files.readAllBytes(manual.toPath()), Files.readAllBytes(new File(done.getFileStateInfo().getFilePath()).toPath()));
    }

    @Test
    public void readReceiptAndRecall() throws Exception {
        login("carol", CAROL);
        IMMessage first = send(chat("carol", "dave", MessageType.SubType.MESSAGE_CHAT_COMMON, "read me"));

        login("dave", DAVE);
        IMMessage got = receive(first.getMid());
        assertEquals(1, got.getIsAtMe());
        MIMClient.getManager(ChatManager.class).sendMsg(notice("dave", "carol", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ, got.getMid()));
        await(MessageHasReadEvent.class, e -> e.body.contains(got.getMid()));

        login("carol", CAROL);
        IMMessage read = await(MessageReadStatusChangeEvent.class, e -> first.getMid().equals(e.getItem().getMid())).getItem();
        assertTrue(read.containRead("dave", APPKEY));
        IMMessage second = send(chat("carol", "dave", MessageType.SubType.MESSAGE_CHAT_COMMON, "oops"));
        MIMClient.getManager(ChatManager.class).sendMsg(notice("carol", "dave", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL, second.getMid()));
        await(MessageRecallEvent.class, e -> e.body.contains(second.getMid()));

        login("dave", DAVE);
        await(MessageRecallEvent.class, e -> e.body.contains(second.getMid()));
    }

    /** A red packet result tip of a chat with another company's user lands in that chat's session. */
    @Test
    public void aRedPacketTipOfACrossCompanyChatJoinsItsSession() throws Exception {
        login("carol", CAROL);
        IMMessage text = chat("carol", "dave", MessageType.SubType.MESSAGE_CHAT_COMMON, "a packet for you");
        text.setApp_key("partner");
        IMMessage sent = send(text);
        IMMessage tip = chat("carol", "dave", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP,
                new JSONObject().put("sid", "carol#dave").put("splitId", "dave").put("sendToId", "carol").toString());
        tip.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
        tip.setApp_key("partner");
        IMMessage sentTip = send(tip);

        login("dave", DAVE);
        assertEquals("carol#dave|partner", receive(sentTip.getMid()).getSId());
        assertEquals("carol#dave|partner", MIMClient.getManager(MessageManager.class).queryByMid(sent.getMid()).getSId());
    }

    @Test
    public void createsAGroupAndAddsAMember() throws Exception {
        login("carol", CAROL);
        GroupChatManager groups = MIMClient.getManager(GroupChatManager.class);
        TeamInfo team = createGroup("carol", "Team A " + System.nanoTime(), "bob");
        assertEquals(team.getName(), groups.getTeamInfoLocal(team.getTeam_id()).getName());
        groups.addTeamMembers(team.getTeam_id(), "carol", Collections.singletonList(new UserIdentifierInfo("dave", APPKEY, "Dave")), "");
        assertEquals(3, groups.getTeamMembersSync(team.getTeam_id(), "carol", "").getMemberList().size());

        login("dave", DAVE);
        await(TeamJoinEvent.class, e -> team.getTeam_id().equals(e.getTeamInfo().getTeam_id()));
        assertEquals(GroupChatManager.State.EXIST, groups.exists(team.getTeam_id()));
    }

    @Test
    public void anAdministratorKicksTheUserOut() throws Exception {
        login("carol", CAROL);
        ImServer.kick("carol");
        AuthEvent kicked = awaitAuth(20000, AuthType.KICKED);
        assertEquals(StatusCode.IM_1002.getCode(), kicked.getErrorCode());
    }

    /** A manager removes a member: the member is told he has left, and the team is no longer his. */
    @Test
    public void aMemberRemovedByAManagerLeavesTheTeam() throws Exception {
        login("carol", CAROL);
        String teamId = createGroup("carol", "Crew " + System.nanoTime(), "dave", "bob").getTeam_id();
        GroupChatManager groups = MIMClient.getManager(GroupChatManager.class);
        groups.removeTeamMembers(teamId, "carol", Collections.singletonList(new UserIdentifierInfo("dave", APPKEY, "Dave")));
        waitUntil(() -> groups.getTeamMembersSync(teamId, "carol", "").getMemberList().size() == 2);

        login("dave", DAVE);
        await(TeamQuitEvent.class, e -> teamId.equals(e.getTeam_id()) && "dave".equals(e.getFrom()));
        // told first that he was removed, then that he left: the team goes with the second
        waitUntil(() -> groups.getTeamInfoLocal(teamId).getValid() == 0);
        assertFalse(GroupChatManager.State.EXIST == groups.exists(teamId));
    }

    /** Only managers post bulletins; the owner makes a member a manager; members read them. */
    @Test
    public void managersPostBulletins() throws Exception {
        login("carol", CAROL);
        String teamId = createGroup("carol", "Board " + System.nanoTime(), "dave").getTeam_id();
        GroupChatManager groups = MIMClient.getManager(GroupChatManager.class);
        BulletinInfo rules = new BulletinInfo();
        rules.setSubject("Rules");
        rules.setContent("Be kind");

        login("dave", DAVE);
        groups.addTeamBulletin(teamId, "dave", rules);
        assertEquals(ResultType.FAIL, await(GroupBulletAddEvent.class).getResult());

        login("carol", CAROL);
        groups.addTeamManager(teamId, "carol", Collections.singletonList(new UserIdentifierInfo("dave", APPKEY, "Dave")));
        AddTeamManagerEvent made = await(AddTeamManagerEvent.class, e -> teamId.equals(e.getTeamId()));
        assertEquals(Collections.singletonList("dave"), Arrays.asList(made.getUids()));

        login("dave", DAVE);
        groups.addTeamBulletin(teamId, "dave", rules);
        assertEquals(ResultType.SUCCESS, await(GroupBulletAddEvent.class).getResult());
        groups.getTeamBulletin(teamId, "dave", 1, 20);
        GetTeamBulletinEvent list = await(GetTeamBulletinEvent.class);
        assertEquals(1, list.getTotalCount());
        assertEquals("Be kind", list.getBulletinInfo().getContent());
    }

    /** A team nobody has posted in yet reads as such, without a bulletin. */
    @Test
    public void aTeamWithoutBulletinsAnswersWithNone() throws Exception {
        login("carol", CAROL);
        String teamId = createGroup("carol", "Quiet " + System.nanoTime(), "dave").getTeam_id();

        MIMClient.getManager(GroupChatManager.class).getTeamBulletin(teamId, "carol", 1, 20);
        GetTeamBulletinEvent list = await(GetTeamBulletinEvent.class);
        assertEquals(ResultType.SUCCESS, list.getResult());
        assertEquals(0, list.getTotalCount());
        assertNull(list.getBulletinInfo());
    }

    /** A create_team the server refuses still answers, with no team (SyncImBean's callers wait for it). */
    @Test
    public void aRefusedTeamCreationIsAnsweredWithoutATeam() throws Exception {
        new ResponseHandler().handleResult(new IMResponse(new JSONObject().put("sq", 7).put("cid", "create_team")
                .put("success", false).put("errorCode", "IM_403").put("errorMsg", "no team for you")), null);

        assertNull(await(TeamCreatedEvent.class).getData());
    }

    /**
     * A file sent into a team is one of its shared files: members list and download it, and the
     * sender takes it off the list.
     */
    @Test
    public void aFileSentToATeamIsSharedWithItsMembers() throws Exception {
        File plan = file("plan.pdf", 40 * 1024);
        login("carol", CAROL);
        String teamId = createGroup("carol", "Files " + System.nanoTime(), "dave").getTeam_id();
        String task = upload(teamId, plan, 0);
        send(teamChat("carol", teamId, MessageType.SubType.MESSAGE_CHAT_FILE,
                new JSONObject().put("taskId", task).put("fName", "plan.pdf").put("fSize", plan.length()).toString()));

        login("dave", DAVE);
        GroupChatManager groups = MIMClient.getManager(GroupChatManager.class);
        GetTeamShareFileListReq page = new GetTeamShareFileListReq.Builder().id(teamId).fApp(APPKEY).from("dave").pageNo(1).pageSize(20).build();
        GetTeamShareFileListResp shared = groups.getTeamShareFileList(page);
        assertEquals(1, shared.getTotalCount());
        ShareFileInfo file = shared.getShareFileList().get(0);
        assertEquals("plan.pdf", file.getfName());
        MIMClient.getManager(FileManager.class).downloadFile(new IMMessage(), file.getTaskId());
        FileTransDoneEvent done = await(FileTransDoneEvent.class, e -> task.equals(e.getTaskId()));
        assertArrayEquals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(new File(done.getFileStateInfo().getFilePath()).toPath()));

        login("carol", CAROL);
        groups.removeTeamShareFile(new RemoveTeamShareFileReq.Builder().id(teamId).fApp(APPKEY).from("carol")
                .sharefiles(Collections.singletonList(file.getId())).build());
        assertEquals(0, groups.getTeamShareFileList(page).getTotalCount());
    }

    /**
     * A member mentioned in a team finds the mention when he comes back (the chat's "@ me" tip),
     * until he has read it.
     */
    @Test
    public void aMentionInATeamIsKeptForTheMemberUntilRead() throws Exception {
        login("carol", CAROL);
        String teamId = createGroup("carol", "Mentions " + System.nanoTime(), "dave").getTeam_id();
        IMMessage mention = teamChat("carol", teamId, MessageType.SubType.MESSAGE_CHAT_COMMON, "@Dave look at this");
        mention.setAtIds("[\"dave\"]");
        String mid = send(mention).getMid();
        String later = send(teamChat("carol", teamId, MessageType.SubType.MESSAGE_CHAT_COMMON, "and more")).getMid();

        login("dave", DAVE);
        String sid = receive(mid).getSId();
        MessageManager messages = MIMClient.getManager(MessageManager.class);
        waitUntil(() -> messages.queryByMid(later) != null);
        assertEquals(mid, messages.queryLastAtMsg(sid, "dave").getMid());
        assertEquals(1, messages.queryLastAtMsgList(sid, "dave").size());
        messages.update(sid, false);
        assertNull(messages.queryLastAtMsg(sid, "dave"));
    }

    /**
     * Dave applies to a new team of carol's (whose joining asks for verification); returns the
     * team once carol, logged in again, has his application.
     */
    private String applicationToCarolsTeam(String name) throws Exception {
        login("carol", CAROL);
        String teamId = createGroup("carol", name + " " + System.nanoTime()).getTeam_id();

        login("dave", DAVE);
        MIMClient.getManager(GroupChatManager.class).applyTeam(teamId, "Dave Chen", "dave", "let me in");
        assertEquals(ResultType.SUCCESS, await(ApplyTeamEvent.class).getResultType());

        login("carol", CAROL);
        await(MessageReceivedEvent.class, e -> e.getList().stream().anyMatch(m -> m.getBody() != null && m.getBody().contains(teamId)));
        return teamId;
    }

    /** How the application to the team stands in carol's copy ("applyTeamResult" in its local extras). */
    private String storedApplication(String teamId) throws Exception {
        return MIMClient.getManager(MessageManager.class).query("dave", MessageType.MESSAGE_NOTIFICATION_GROUP,
                MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE).stream()
                .filter(m -> m.getBody() != null && m.getBody().contains(teamId)).findFirst().get().getMsgLocalExt();
    }

    private static boolean isMember(String teamId, String account) {
        for (Member m : MIMClient.getManager(GroupChatManager.class).getTeamMembersSync(teamId, "carol", "").getMemberList()) {
            if (account.equals(m.getAccount())) {
                return true;
            }
        }
        return false;
    }

    /** An application to a team that asks for verification waits for a manager, who passes it. */
    @Test
    public void aJoinApplicationPassedByTheOwnerAddsTheApplicant() throws Exception {
        String teamId = applicationToCarolsTeam("Club");
        MIMClient.getManager(GroupChatManager.class).passTeamApply(teamId, "carol", "dave", APPKEY, "Dave Chen", "welcome");
        assertEquals(ResultType.SUCCESS, await(PassTeamApplyEvent.class).getResultType());
        await(TeamApplyEvent.class);
        assertTrue(storedApplication(teamId).contains("\"applyTeamResult\":\"1\""));
        assertTrue(isMember(teamId, "dave"));
    }

    @Test
    public void aRejectedApplicantStaysOutside() throws Exception {
        String teamId = applicationToCarolsTeam("Closed club");
        MIMClient.getManager(GroupChatManager.class).rejectTeamApply(teamId, "carol", "dave", "we are full", APPKEY);
        await(TeamApplyEvent.class);
        assertTrue(storedApplication(teamId).contains("\"applyTeamResult\":\"3\""));
        assertFalse(isMember(teamId, "dave"));
    }

    @Test
    public void onlineStatusFollowsTheOtherDevice() throws Exception {
        login("carol", CAROL);
        UserManager users = MIMClient.getManager(UserManager.class);
        Socket dave = elsewhere("dave", DAVE);
        assertEquals(1, users.refreshOnlineStatus(new String[]{"dave"}, null).getUsers().get(0).getMobile_online_status());
        dave.close();
        waitUntil(() -> users.refreshOnlineStatus(new String[]{"dave"}, null).getUsers().get(0).getMobile_online_status() == 0);
    }

    /** An idle link sends a heartbeat the server answers; a lost link logs in again by itself. */
    @Test
    public void heartbeatAndReconnect() throws Exception {
        login("carol", CAROL);
        Field future = IMSocketClient.class.getDeclaredField("mFuture");
        future.setAccessible(true);
        ChannelFuture link = (ChannelFuture) future.get(MIMClient.getManager(IMSocketClient.class));
        TrafficManager traffic = MIMClient.getManager(TrafficManager.class);
        long read = traffic.getReadBytes();
        link.channel().pipeline().fireUserEventTriggered(IdleStateEvent.FIRST_READER_IDLE_STATE_EVENT);
        waitUntil(() -> traffic.getReadBytes() > read);

        ImServer.drop("carol");
        awaitAuth(20000, AuthType.CONNECT_FAILED);
        awaitAuth(20000, AuthType.LOGIN_SUCCESS);
        assertTrue(ImServer.online("carol"));
    }
}

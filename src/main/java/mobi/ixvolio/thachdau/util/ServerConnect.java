/*
 * Logs the player into the lobby through the nadron TCP client and stores the session on the
 * application. MyProfile.processLogin acts as a guard, so run does nothing while a login is in
 * progress. The flag is cleared either by the first start event or by a failure, and until then
 * later calls to run return immediately.
 */
package mobi.ixvolio.thachdau.util;

import io.nadron.client.app.impl.SessionFactory;
import io.nadron.client.event.Event;
import io.nadron.client.event.impl.StartEventHandler;
import io.nadron.client.protocol.impl.MsgPackProtocol;
import io.nadron.client.util.LoginHelper;
import io.nadron.client.util.LoginHelper.LoginBuilder;

import mobi.ixvolio.thachdau.MyApplication;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.SystemConfig;

public class ServerConnect {
    private MyApplication app;

    public ServerConnect(final MyApplication app) {
        this.app = app;
    }

    public void run() throws Exception {
        if (!MyProfile.processLogin) {
            MyProfile.processLogin = true;
            try {
                String username = MyProfile.getId();
                String pass = MyProfile.getAccessToken();
                String roomName = AppConfig.LOBBY_ROOM_NAME;
                String host = "lobby.quizgame.example";
                int port = AppConfig.MAIN_SERVER_PORT;

                // Values from SystemConfig override the defaults; a null IP or a port of -1 keeps
                // the default.
                if (SystemConfig.server_ip != null) host = SystemConfig.server_ip;
                if (SystemConfig.server_port != -1) port = SystemConfig.server_port;

                LoginBuilder builder = new LoginBuilder().username(username).password(pass)
                        .connectionKey(roomName).nadronTcpHostName(host).tcpPort(port);
                LoginHelper loginHelper = builder.build();

                SessionFactory sessionFactory = new SessionFactory(loginHelper);
                sessionFactory.setLoginHelper(loginHelper);
                MyProfile.setMainServerConnected(false);
                app.setSession(sessionFactory.createSession());

                if (app.getSession() != null) {
                    // Handles only the first start event: it switches the session to the MsgPack
                    // protocol, removes itself and marks the server connected.
                    app.getSession().addHandler(new StartEventHandler(app.getSession()) {
                        @Override
                        public void onEvent(Event event) {
                            if (app.getSession() != null) {
                                app.getSession().resetProtocol(MsgPackProtocol.INSTANCE);
                                app.getSession().removeHandler(this);
                                MyProfile.setMainServerConnected(true);
                                MyProfile.processLogin = false;
                            }
                        }
                    });
                }
                sessionFactory.connectSession(app.getSession());
            } catch (Exception e) {
                // Any failure during setup or connecting clears the session and both flags, so run
                // can be tried again.
                app.setSession(null);
                MyProfile.setMainServerConnected(false);
                MyProfile.processLogin = false;
            }
        }
    }
}

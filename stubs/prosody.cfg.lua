-- The XMPP stand-in (written for this project's tests): Debian's prosody as the app's chat server
-- (Constants.openfireIp), on 127.0.0.1:5222 only. stubs/start.sh runs it in the foreground from
-- stubs/run/ (prosody --config stubs/prosody.cfg.lua -F) and writes the seed users' accounts
-- (stubs/seed.json, OPERATOR_ID / PASSWORD) as internal_plain account files under run/prosody/.
-- Relative paths: data_path to stubs/run/, pidfile to data_path, certificates to stubs/.

run_as_root = true -- prosody refuses root otherwise, and CI runs as root
data_path = "prosody"
certificates = "run/prosody" -- none: no TLS is offered
pidfile = "../prosody.pid"
log = { info = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "vcard", "private", "ping", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs", "offline" } -- offline messages are the backend's (listOfflineMsgService)
plugin_paths = { "../.." } -- stubs/, for mod_zk_groupchat.lua (prosody runs in data_path)

-- Smack 3.2.1 logs in with plaintext SASL PLAIN on a stream without TLS.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "im.schoolapp.example"

Component "zkGroupChat.im.schoolapp.example" "muc"
    -- stubs/mod_zk_groupchat.lua: a group's chat messages go on to its members (run/rooms.json)
    modules_enabled = { "zk_groupchat" }
    zk_rooms_file = "../rooms.json"

-- Stand-in (written for this project's tests) for the group plugin of the chat server the app was
-- made for: a chat-type message sent to a group's JID (roomId@zkGroupChat.<domain>) goes on to every
-- other member of the group, from its sender, with the group as its subject (JSON roomId, roomName,
-- createUserJid), which is how the app's receivers tell a group message from a one-to-one one. The
-- groups are the backend stand-in's: backend.py writes them to zk_rooms_file (run/rooms.json).
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";

local rooms_file = module:get_option_string("zk_rooms_file", "rooms.json");

module:hook("message/bare", function (event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "chat" then return; end
	local f = io.open(rooms_file);
	if not f then return; end
	local rooms = json.decode(f:read("*a"));
	f:close();
	local room = rooms and rooms[jid.node(stanza.attr.to)];
	if not room then return; end
	local sender = jid.bare(stanza.attr.from);
	for _, member in ipairs(room.members) do
		if member ~= sender then
			local copy = st.clone(stanza);
			copy.attr.to = member;
			copy:tag("subject"):text(room.subject):up();
			module:send(copy);
		end
	end
	return true;
end, 10);

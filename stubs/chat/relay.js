// Stand-in for the app's chat socket server (https://api.example:8087, MeetDocApplication.getSocket):
// a socket.io relay. A client "join"s the room of a chat ({"joinId": chatId}); its "message" and
// "messageTyping" events go to the other members of the rooms it joined. Messages are stored by the
// backend stand-in (sendconversation); this relay only carries them live.
//
// node relay.js [--port 8087] [--host 127.0.0.1] [--pfx keystore.p12] [--pass changeit]
// Without --pfx it listens over plain http. Prints "listening <port>" when ready.
'use strict';
const fs = require('fs');
const { Server } = require('socket.io');

function arg(name, dflt) {
  const i = process.argv.indexOf('--' + name);
  return i > 0 && i + 1 < process.argv.length ? process.argv[i + 1] : dflt;
}

const port = Number(arg('port', process.env.CHAT_RELAY_PORT || 8087));
const host = arg('host', '127.0.0.1');
const pfx = arg('pfx', process.env.CHAT_RELAY_PFX || '');
const pass = arg('pass', 'changeit');

const web = pfx
  ? require('https').createServer({ pfx: fs.readFileSync(pfx), passphrase: pass })
  : require('http').createServer();

// allowEIO3: the app's socket.io-client 2.x speaks engine.io protocol 3.
const io = new Server(web, { allowEIO3: true, cors: { origin: true } });

io.on('connection', (socket) => {
  const log = (what, data) => console.log(`[chat-relay] ${socket.id} ${what} ${JSON.stringify(data)}`);
  socket.on('join', (data) => {
    const room = data && data.joinId !== undefined && data.joinId !== null ? String(data.joinId) : '';
    if (!room) return;
    socket.join(room);
    log('join', room);
  });
  for (const event of ['message', 'messageTyping']) {
    socket.on(event, (data) => {
      log(event, data);
      // The room the payload names (room_id, else chat_id) if this client joined it, else all its rooms.
      const named = data && (data.room_id || data.chat_id) ? String(data.room_id || data.chat_id) : '';
      const rooms = socket.rooms.has(named) ? [named] : [...socket.rooms].filter((r) => r !== socket.id);
      for (const room of rooms) socket.to(room).emit(event, data);
    });
  }
  socket.on('leave', (data) => {
    if (data && data.joinId !== undefined) socket.leave(String(data.joinId));
  });
});

web.on('error', (e) => {
  console.error(`[chat-relay] ${e.code || e.message}`);
  process.exit(e.code === 'EADDRINUSE' ? 3 : 1);
});
web.listen(port, host, () => console.log(`listening ${web.address().port}`));
// Ends with the process that started it (its stdin closes).
process.stdin.on('end', () => process.exit(0));
process.stdin.resume();

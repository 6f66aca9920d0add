// Stand-in for the messenger's server, which can't be had: a small working replacement on
// socket.io 4 that keeps users, contacts, contact requests, conversations, messages and uploaded
// files in memory. Every reply is computed from what clients sent before.
// Start: node stubs/server.js (port from PORT, default 8080; listens on localhost).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const busboy = require('busboy');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 8080);
const AVATARS = path.join(__dirname, 'avatars');
const GROUP_ICON = path.join(__dirname, 'group.png');

const users = new Map();          // username -> account
const tokens = new Map();         // token -> username
const requests = new Map();       // nid -> { from, to }
const conversations = new Map();  // id -> { id, type, name, descriptions, icon, members }
const messages = new Map();       // conversation id -> [message]
const files = new Map();          // file id -> { kind, data }

const now = () => new Date().toISOString();
const newId = () => crypto.randomUUID();

function avatarList() {
  return fs.readdirSync(AVATARS).sort().map((id) => ({
    id, name: id, jumlah: fs.readdirSync(path.join(AVATARS, id)).length, status: 'active', description: id,
  }));
}

function createUser(username, password) {
  const u = {
    username, password, createdAt: now(), email: '', cellphone: '', lastseen: now(), status: 'active',
    contacts: new Set(),
    profile: { pid: newId(), fname: username, mname: '', lname: '', birthday: '', sex: '', cover: '',
      pictureResId: '', avatarId: avatarList()[0].id, stockId: '', message: '', postedAt: now() },
  };
  users.set(username, u);
  return u;
}

function contactJson(u) {
  const p = u.profile;
  return { username: u.username, cellphone: u.cellphone, createdAt: u.createdAt, email: u.email,
    lastseen: u.lastseen, status: u.status,
    profile: { firstName: p.fname, middleName: p.mname, lastName: p.lname, pictureResId: p.pictureResId,
      cover: p.cover, sex: p.sex, avatar: { avatarId: p.avatarId }, status: { message: p.message, postedAt: p.postedAt } } };
}

function profileJson(u) {
  const p = u.profile;
  return { fname: p.fname, mname: p.mname, lname: p.lname, birthday: p.birthday, sex: p.sex, cover: p.cover,
    rel: p.pid, pictureResId: p.pictureResId, avatar: { avatarId: p.avatarId, stockId: p.stockId },
    status: { message: p.message, postedAt: p.postedAt } };
}

function conversationJson(c) {
  return { id: c.id, name: c.name, descriptions: c.descriptions, icon: c.icon, type: c.type, members: c.members };
}

const list = (s) => String(s || '').split(',').map((x) => x.trim()).filter((x) => users.has(x));

let io;
function push(usernames, event, data, exceptSocket) {
  let target = io.to(usernames.map((n) => 'user:' + n));
  if (exceptSocket) target = target.except(exceptSocket);
  target.emit(event, data);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const fields = {};
    if (!/multipart\/form-data/.test(req.headers['content-type'] || '')) {
      const chunks = [];
      req.on('data', (c) => chunks.push(c));
      req.on('end', () => {
        new URLSearchParams(Buffer.concat(chunks).toString('utf8')).forEach((v, k) => { fields[k] = v; });
        resolve(fields);
      });
      req.on('error', reject);
      return;
    }
    const bb = busboy({ headers: req.headers });
    bb.on('field', (k, v) => { fields[k] = v; });
    bb.on('file', (k, stream) => {
      const chunks = [];
      stream.on('data', (c) => chunks.push(c));
      stream.on('end', () => { fields[k] = Buffer.concat(chunks); });
    });
    bb.on('close', () => resolve(fields));
    bb.on('error', reject);
    req.pipe(bb);
  });
}

function member(c, me) {
  if (!c || !c.members.includes(me.username)) throw new Error('no such conversation');
  return c;
}

function addMessage(me, f, socketId) {
  const c = member(conversations.get(f.cid), me);
  const m = { conversationId: c.id, id: newId(), postAt: now(), status: 'sent', text: f.text || '',
    userId: me.username, resources: [], resKind: [] };
  if (Buffer.isBuffer(f.file)) {
    const fid = newId();
    files.set(fid, { kind: f.kind, data: f.file });
    m.resources = [fid];
    m.resKind = [f.kind];
  }
  messages.get(c.id).push(m);
  push(c.members, 'chat', m, socketId);
  return m;
}

// Each handler gets (caller, query, form, socket id of the caller) and returns the "info".
const api = {
  'GET searchPeople': (me, q) => [...users.values()]
    .filter((u) => u !== me && u.username.includes(q.person || ''))
    .map((u) => ({ active: u.status, cellphone: u.cellphone, createdAt: u.createdAt, email: u.email,
      id: u.username, lastseen: u.lastseen, status: u.status })),
  'GET addPersonToContacts': (me, q, f, sid) => {
    const to = users.get(q.person);
    if (!to || to === me) throw new Error('no such person');
    const nid = newId();
    requests.set(nid, { from: me.username, to: to.username });
    push([to.username], 'notification', { nid, from: me.username, message: me.username + ' wants to add you as a contact' }, sid);
    return nid;
  },
  'POST setUserNotificationStatus': (me, q, f) => {
    const r = requests.get(f.nid);
    if (!r || r.to !== me.username) throw new Error('no such request');
    requests.delete(f.nid);
    if (f.status === 'approved') {
      users.get(r.from).contacts.add(r.to);
      me.contacts.add(r.from);
      push([r.from, r.to], 'contacts', {});
    }
    return f.status;
  },
  'GET getUserContacts': (me) => [...me.contacts].map((n) => contactJson(users.get(n))),
  'GET getUserProfile': (me, q) => {
    const u = users.get(q.uid || me.username);
    if (!u) throw new Error('no such user');
    return profileJson(u);
  },
  'GET removePersonFromContacts': (me, q) => {
    const other = users.get(q.person);
    if (!other || !me.contacts.delete(other.username)) throw new Error('not a contact');
    other.contacts.delete(me.username);
    push([other.username], 'contacts', {});
    return q.person;
  },
  'POST addDirectConversation': (me, q, f, sid) => {
    const to = users.get(f.to);
    if (!to || to === me) throw new Error('no such person');
    const pair = [me.username, to.username];
    let c = [...conversations.values()].find((x) => x.type === 'direct' && pair.every((n) => x.members.includes(n)));
    if (!c) {
      c = { id: newId(), type: 'direct', name: '', descriptions: '', icon: '', members: pair };
      conversations.set(c.id, c);
      messages.set(c.id, []);
      push([to.username], 'conversations', {}, sid);
    }
    return conversationJson(c);
  },
  'POST addMeetingConversation': (me, q, f, sid) => {
    const id = newId();
    const c = { id, type: 'meeting', name: f.name || '', descriptions: f.descriptions || '',
      icon: 'http://img.chatapp.example/u/resources/icon-' + id,
      members: [me.username, ...list(f.to).filter((n) => n !== me.username)] };
    conversations.set(id, c);
    messages.set(id, []);
    push(c.members, 'conversations', {}, sid);
    return conversationJson(c);
  },
  'POST addPersonToMeetingConversation': (me, q, f, sid) => {
    const c = member(conversations.get(f.cid), me);
    list(f.person).forEach((n) => { if (!c.members.includes(n)) c.members.push(n); });
    push(c.members, 'conversations', {}, sid);
    return conversationJson(c);
  },
  'GET removeConversation': (me, q) => {
    const c = member(conversations.get(q.cid), me);
    c.members = c.members.filter((n) => n !== me.username);
    if (c.members.length === 0) {
      conversations.delete(c.id);
      messages.delete(c.id);
    }
    return q.cid;
  },
  'POST setUpdateMeetingConversationIcon': (me, q, f, sid) => {
    const c = member(conversations.get(f.cid), me);
    if (!Buffer.isBuffer(f.file)) throw new Error('no file');
    files.set('icon-' + c.id, { kind: f.kind, data: f.file });
    push(c.members, 'conversations', {}, sid);
    return c.icon;
  },
  'POST setUpdateUserProfileBasic': (me, q, f) => {
    if (f.pid !== me.profile.pid) throw new Error('not your profile');
    Object.assign(me.profile, { fname: f.fname, mname: f.mname, lname: f.lname, sex: f.sex, birthday: f.bday });
    return profileJson(me);
  },
  'POST setChangeUserAvatarTo': (me, q, f) => {
    if (!avatarList().some((a) => a.id === f.aid)) throw new Error('no such avatar');
    me.profile.avatarId = f.aid;
    return f.aid;
  },
  'GET getConversationAllChats': (me, q) => messages.get(member(conversations.get(q.cid), me).id),
  'GET getAllConversations': (me) => [...conversations.values()].filter((c) => c.members.includes(me.username))
    .map((c) => Object.assign(conversationJson(c), { lastChat: messages.get(c.id).slice(-1)[0] || null })),
  'GET getAllAvatar': () => avatarList(),
  'POST addConversationChat': (me, q, f, sid) => addMessage(me, f, sid),
};

function send(res, status, body, type) {
  res.writeHead(status, { 'Content-Type': type || 'application/json' });
  res.end(body);
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const reply = (ok, info) => send(res, 200, JSON.stringify({ ok: ok ? 'true' : 'false', info }));
  const parts = url.pathname.split('/').filter(Boolean);
  if (req.method === 'GET' && parts[0] === 'u' && parts[1] === 'resources') {
    const frame = parts.length === 4 && path.join(AVATARS, path.basename(parts[2]), path.basename(parts[3]) + '.png');
    if (frame && fs.existsSync(frame)) return send(res, 200, fs.readFileSync(frame), 'image/png');
    const file = files.get(parts[2]);
    if (file) return send(res, 200, file.data, file.kind);
    if (parts[2].startsWith('icon-') && conversations.has(parts[2].slice(5))) {
      return send(res, 200, fs.readFileSync(GROUP_ICON), 'image/png');
    }
    return send(res, 404, 'not found', 'text/plain');
  }
  const form = req.method === 'POST' ? await readBody(req) : {};
  if (url.pathname === '/signin') {
    let u = users.get(form.username);
    if (!form.username || !form.password) return reply(false, 'username and password are required');
    if (!u) u = createUser(form.username, form.password);
    if (u.password !== form.password) return reply(false, 'wrong password');
    const token = newId();
    tokens.set(token, u.username);
    u.lastseen = now();
    return reply(true, { token });
  }
  const me = users.get(tokens.get(req.headers.authorization));
  if (url.pathname === '/signout') {
    tokens.delete(req.headers.authorization);
    return reply(!!me, null);
  }
  const fn = api[req.method + ' ' + url.pathname.replace('/api/v1/', '')];
  if (!fn) return send(res, 404, JSON.stringify({ ok: 'false', info: 'no such endpoint' }));
  if (!me) return reply(false, 'unauthorized');
  try {
    return reply(true, fn(me, Object.fromEntries(url.searchParams), form, req.headers.iorization));
  } catch (e) {
    return reply(false, e.message);
  }
}

const server = http.createServer((req, res) => handle(req, res).catch((e) => send(res, 500, String(e), 'text/plain')));
io = new Server(server);
io.on('connection', (socket) => {
  const name = tokens.get(socket.handshake.query.token);
  if (!name) return socket.disconnect(true);
  socket.join('user:' + name);
});
server.listen(PORT, 'localhost', () => console.log('stand-in server on http://localhost:' + PORT + '/'));

package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import portal.PortalServer;
import portal.PortalStore;

/**
 * Stand-in for the gateway (the secure-channel server the transactions run against): a small
 * working replacement on this machine. TLS with the stand-ins' certificate; the opening byte 42
 * answered 00; records of type, big-endian length and payload. The handshake with its own key and
 * the "CUP server" certificate signed by the CA in stubs/gateway.p12 (80 hello, 81 its hello and 82
 * its certificate; 85 the encrypted master key, 83 the reader's certificate and 84 its signature,
 * checked against the CA, answered 86 with the server MAC or 88 with an error code; 87 the client
 * MAC). Then the request (A0, "CMD", the type, the query) runs as a script of items (01 a command
 * for the reader or the card, 02 a tip, 03 success and 04 failure with their texts) answered in B0
 * records of 81 items; the transaction (balance, EC load, transfer) is run against the card through
 * those commands and, once complete, recorded in the portal stand-in's store for the terminal and the
 * card. A refusal tells the reader its code (7E3004) and the client the text (04).
 */
public class GatewayServer {

    public static final String KEYSTORE = "stubs/gateway.p12";
    /** The smallest EC load, in fen. */
    public static final long MINIMUM_LOAD = 150;
    /** The limits of a transit-card charge, in fen. */
    public static final long MINIMUM_CHARGE = 5000;
    public static final long MAXIMUM_CHARGE = 100000;
    /** Reader certificates (by subject) the gateway no longer accepts: their handshake ends in 88. */
    public final Set<String> revoked = ConcurrentHashMap.newKeySet();

    private final PortalStore store;
    private final ServerSocket server;
    private final PrivateKey key;
    private final X509Certificate certificate;
    private final PublicKey ca;
    /** The key the phone encrypts its session key with: its public half is the app's minipay.gateway.pubkey (the modulus). */
    public final java.security.KeyPair sessionKeys;
    private final SecureRandom random = new SecureRandom();

    public GatewayServer(int port, PortalStore store) throws Exception {
        this.store = store;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, "minipay".toCharArray());
        }
        key = (PrivateKey) keys.getKey("server", "minipay".toCharArray());
        certificate = (X509Certificate) keys.getCertificate("server");
        ca = keys.getCertificate("ca").getPublicKey();
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        sessionKeys = generator.generateKeyPair();
        server = PortalServer.tls().getServerSocketFactory().createServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "gateway-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[gateway] listening on localhost:" + port);
    }

    private void serve(Socket socket) {
        try (Socket open = socket) {
            new Connection(open).run();
        } catch (Exception e) {
            System.out.println("[gateway] connection closed: " + e);
        }
    }

    /** One client connection: its handshake state, then its transaction. */
    private class Connection {
        final DataInputStream in;
        final OutputStream out;
        byte[] hellos;
        byte[] encryptedKey;
        byte[] clientCertificate;
        /** The reader's (or phone's) certificate, as read by checkClient. */
        X509Certificate client;
        byte[] masterKey;
        byte[] clientSignature;
        boolean secure;
        /** The phone's own session (hello 51): its certificate is its own, its records are sealed and its messages under its AES key. */
        boolean phone;
        byte[] macKey;
        byte[] cipherKey;
        byte[] counter;
        byte[] appKey;

        Connection(Socket socket) throws IOException {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        void run() throws Exception {
            if (in.read() != 0x42) {
                return;
            }
            out.write(0);
            out.flush();
            while (true) {
                int type = in.read();
                if (type < 0) {
                    return;
                }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                switch (type) {
                    case 0x80:
                        secure = false;
                        phone = payload[0] == 0x51;
                        byte[] serverHello = new byte[33];
                        random.nextBytes(serverHello);
                        serverHello[0] = 0x52;
                        hellos = concat(payload, serverHello);
                        write(0x81, serverHello);
                        write(0x82, certificate.getEncoded());
                        break;
                    case 0x85:
                        encryptedKey = payload;
                        break;
                    case 0x83:
                        clientCertificate = payload;
                        break;
                    case 0x84:
                        clientSignature = payload;
                        int refused = checkClient();
                        if (refused != 0) {
                            write(0x88, new byte[] {(byte) refused});
                        } else {
                            write(0x86, finished("SERVER"));
                        }
                        break;
                    case 0x87:
                        secure = masterKey != null && Arrays.equals(payload, finished("CLIENT"));
                        if (secure && phone) {
                            deriveRecordKeys();
                        }
                        break;
                    case 0x90:
                    case 0xA1:
                    case 0xB1:
                        if (!secure || !phone) {
                            write(0x88, new byte[] {0x10});
                            break;
                        }
                        byte[] request = openRequest(payload);
                        transact(request[3], query(new String(request, 5, request.length - 5, StandardCharsets.UTF_8)));
                        break;
                    case 0xA0:
                        if (!secure) {
                            write(0x88, new byte[] {0x10});
                            break;
                        }
                        transact(payload[5], query(new String(payload, 7, payload.length - 7, StandardCharsets.UTF_8)));
                        break;
                    default:
                        break;
                }
            }
        }

        /** 0 when the reader's certificate is the CA's, not revoked, and signed the hellos; else the error code. */
        int checkClient() {
            try {
                client = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(clientCertificate));
                if (!phone) {
                    client.verify(ca);
                }
                if (revoked.contains(client.getSubjectX500Principal().getName())) {
                    return 0x02;
                }
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, client.getPublicKey());
                if (!Arrays.equals(rsa.doFinal(clientSignature), MessageDigest.getInstance("SHA1").digest(hellos))) {
                    return 0x03;
                }
                rsa.init(Cipher.DECRYPT_MODE, key);
                masterKey = rsa.doFinal(encryptedKey);
                return 0;
            } catch (Exception e) {
                return 0x01;
            }
        }

        /** HMAC-SHA1 under the master key of the side's name and the digest of the whole handshake. */
        byte[] finished(String side) throws Exception {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] transcript = concat(hellos, sha1.digest(certificate.getTBSCertificate()), sha1.digest(client.getTBSCertificate()),
                    clientSignature, encryptedKey);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(masterKey, "HmacSHA1"));
            return mac.doFinal(concat(side.getBytes(StandardCharsets.US_ASCII), sha1.digest(transcript)));
        }

        /** Runs one request against the card; the reader or card refusing ends it with its code. */
        void transact(int type, Map<String, String> query) throws Exception {
            System.out.println("[gateway] CMD " + type + " " + query);
            PortalStore.User user = store.userById(query.get("userId"));
            String terminal = query.get("terminalId");
            if (!phone && (user == null || store.userOfTerminal(terminal) != user)) {
                refuse(0xBB, "登陆终端号与交易的终端号不匹配");
                return;
            }
            List<byte[]> replies = exchange(command("00A4040008A000000333010101"), command("00B2010C00"),
                    command("80CA9F7900"), command("80CA9F7700"), command("80CADF7900"));
            if (!succeeded(replies)) {
                refuse(0x03, "交易失败");
                return;
            }
            String card = cardNumber(replies.get(1));
            long ec = amount(replies.get(2));
            long limit = amount(replies.get(3));
            long account = amount(replies.get(4));
            if (type == 4) {
                if (pin(card)) {
                    record(card, terminal, "4", 0, "余额查询");
                    String result = "{\"deb\":true,\"avl\":\"" + ec + "\",\"ldg\":\"" + account + "\"}";
                    // The reader shows the account balance (00, the amount, debit account) and the screen the result.
                    end(command("7E3004000C0000" + bcd(account) + "00000001"), result);
                }
            } else if (type == 3) {
                load(card, terminal, ec, limit, account, query.get("trade_amount"));
            } else if (type == 9) {
                transfer(card, terminal, account, query.get("transferInCardNo"), query.get("trade_amount"));
            } else if (type == 5) {
                purchase(card, terminal, account, query);
            } else if (type == 16 && user != null && user.transitCard != null) {
                transit(card, terminal, account, user.transitCard, query);
            } else {
                refuse(0x03, "交易失败");
            }
        }

        /** EC load: the amount keyed in, from the account to the card's EC balance, up to its limit. */
        void load(String card, String terminal, long ec, long limit, long account, String given) throws Exception {
            long amount = given != null ? Long.parseLong(given) : amount(exchange(command("7E30020012"
                    + bcd(Math.max(0, Math.min(limit - ec, account))) + bcd(MINIMUM_LOAD) + bcd(ec))).get(0));
            if (amount < MINIMUM_LOAD) {
                refuse(0xBD, "圈存金额低于下限");
            } else if (amount > account) {
                refuse(0xD8, "可用余额不足");
            } else if (ec + amount > limit) {
                refuse(0x03, "圈存后电子现金余额超过上限");
            } else if (pin(card)) {
                if (!succeeded(exchange(command("00DA9F7906" + bcd(ec + amount)), command("00DADF7906" + bcd(account - amount))))) {
                    refuse(0x03, "交易失败");
                    return;
                }
                record(card, terminal, "3", amount, "圈存");
                end(command("7E3004000100"), "圈存成功");
            }
        }

        /** Transfer to a known card: the amount keyed in and confirmed with the payee and its holder, debited from the card's account. */
        void transfer(String card, String terminal, long account, String payee, String given) throws Exception {
            PortalStore.Card payeeCard = store.card(payee);
            if (payeeCard == null) {
                refuse(0x03, "转入卡号无效");
                return;
            }
            long amount = given != null ? Long.parseLong(given)
                    : amount(exchange(command("7E30020012" + bcd(account) + bcd(1) + bcd(account))).get(0));
            if (amount <= 0 || amount > account) {
                refuse(0xD8, "可用余额不足");
                return;
            }
            String payeeHex = PortalServer.hex(payee.getBytes(StandardCharsets.US_ASCII));
            byte[] holder = payeeCard.holder.getBytes(java.nio.charset.Charset.forName("GBK"));
            String confirm = "9F0206" + bcd(amount) + "FF05" + String.format("%02X", payee.length()) + payeeHex
                    + "FF06" + String.format("%02X", holder.length) + PortalServer.hex(holder);
            if (phone) {
                // the phone shows the confirmation as text, its four fields separated by '&'
                confirm = PortalServer.hex(("转账确认&转入卡号：" + payee + "&持卡人姓名：" + payeeCard.holder + "&转账金额："
                        + amount / 100 + "." + String.format("%02d", amount % 100) + "元").getBytes(StandardCharsets.UTF_8));
            }
            if (!succeeded(exchange(command("7E300300" + String.format("%02X", confirm.length() / 2) + confirm)))) {
                refuse(0x03, "交易失败");
            } else if (pin(card)) {
                if (!succeeded(exchange(command("00DADF7906" + bcd(account - amount))))) {
                    refuse(0x03, "交易失败");
                    return;
                }
                record(card, terminal, "9", amount, "转账至" + payee.substring(0, 4) + "****" + payee.substring(payee.length() - 4));
                end(command("7E3004000100"), "转账成功");
            }
        }

        /**
         * Purchase of a scanned order not yet paid: its amount less the discount chosen (usable, with the
         * random number issued for it), debited from the card's account; the phone confirms it first.
         */
        void purchase(String card, String terminal, long account, Map<String, String> query) throws Exception {
            PortalStore.Order order = store.order(query.get("transNumber"));
            if (order == null || order.paid) {
                refuse(0x03, "订单不存在或已支付");
                return;
            }
            long amount = Long.parseLong(order.orderAmount);
            PortalStore.Discount discount = order.discount(query.get("discountId"));
            if (discount != null) {
                if (!"00".equals(discount.resultCode) || !discount.success || order.rcode == null || !order.rcode.equals(query.get("rcode"))) {
                    refuse(0x03, "优惠不可用");
                    return;
                }
                amount -= discount.discountAmount;
            }
            if (amount > account) {
                refuse(0xD8, "可用余额不足");
                return;
            }
            String confirm = PortalServer.hex(("消费确认&商户：" + order.merName + "&订单号：" + order.orderNumber + "&金额："
                    + amount / 100 + "." + String.format("%02d", amount % 100) + "元").getBytes(StandardCharsets.UTF_8));
            if (phone && !succeeded(exchange(command("7E300300" + String.format("%02X", confirm.length() / 2) + confirm)))) {
                refuse(0x03, "交易失败");
            } else if (pin(card)) {
                if (!succeeded(exchange(command("00DADF7906" + bcd(account - amount))))) {
                    refuse(0x03, "交易失败");
                    return;
                }
                order.paid = true;
                record(card, terminal, "5", amount, order.merName);
                end(command("7E3004000100"), "消费成功");
            }
        }

        /**
         * The user's transit card: validate gives its number, the charge limits and its balance; charge
         * moves the amount chosen (within the limits and the account balance) from the bank card to it.
         */
        void transit(String card, String terminal, long account, PortalStore.TransitCard transit, Map<String, String> query)
                throws Exception {
            if (!"charge".equals(query.get("opType"))) {
                end(command("7E3004000100"), "{\"ytNo\":\"" + transit.ytNo + "\",\"low\":\"" + MINIMUM_CHARGE + "\",\"up\":\""
                        + MAXIMUM_CHARGE + "\",\"bal\":\"" + transit.balance + "\"}");
                return;
            }
            long amount = Long.parseLong(query.get("chargeAt"));
            if (!transit.ytNo.equals(query.get("ytCardNo")) || amount < MINIMUM_CHARGE || amount > MAXIMUM_CHARGE) {
                refuse(0x03, "充值金额无效");
            } else if (amount > account) {
                refuse(0xD8, "可用余额不足");
            } else if (pin(card)) {
                if (!succeeded(exchange(command("00DADF7906" + bcd(account - amount))))) {
                    refuse(0x03, "交易失败");
                    return;
                }
                long before = transit.balance;
                transit.balance += amount;
                record(card, terminal, "16", amount, "粤通卡充值");
                end(command("7E3004000100"), "{\"at\":\"" + amount + "\",\"at1\":\"" + before + "\",\"at2\":\"" + transit.balance + "\"}");
            }
        }

        /** The PIN of the card, keyed in where the reader asks for it; false (refused) when it is not given. */
        boolean pin(String card) throws Exception {
            if (succeeded(exchange(tip("请输入密码"), command("7E300100" + String.format("%02X", card.length())
                    + PortalServer.hex(card.getBytes(StandardCharsets.US_ASCII)))))) {
                return true;
            }
            refuse(0xDA, "密码错误");
            return false;
        }

        /** The last command (the reader shows the result; the phone has no reader) and the success item with the result text. */
        void end(byte[] show, String result) throws Exception {
            send(concat(phone ? new byte[0] : show, item(0x03, result.getBytes(StandardCharsets.UTF_8))));
        }

        /** A message of items: a plain A0 record to a reader's helper, sealed and under the AES key to the phone. */
        void send(byte[] message) throws Exception {
            if (phone) {
                write(0xB1, seal(aes(Cipher.ENCRYPT_MODE, message)));
            } else {
                write(0xA0, message);
            }
        }

        /** The phone's first request, items in this order: 01 its header, 02 its AES key under the session key, 03 the CMD under that key. */
        byte[] openRequest(byte[] payload) throws Exception {
            List<byte[]> items = values(open(payload));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, sessionKeys.getPrivate());
            appKey = rsa.doFinal(items.get(1));
            return aes(Cipher.DECRYPT_MODE, items.get(2));
        }

        byte[] aes(int mode, byte[] data) throws Exception {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(mode, new SecretKeySpec(appKey, "AES"));
            return aes.doFinal(data);
        }

        /** KM = HMAC(MK, "KEY" | client random | server random): the 3DES key KM[0..16), the MAC key KM[4..20), the counter from both randoms. */
        void deriveRecordKeys() throws Exception {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(masterKey, "HmacSHA1"));
            byte[] km = mac.doFinal(concat("KEY".getBytes(StandardCharsets.US_ASCII), Arrays.copyOfRange(hellos, 1, 33),
                    Arrays.copyOfRange(hellos, 34, 66)));
            cipherKey = concat(Arrays.copyOfRange(km, 0, 16), Arrays.copyOfRange(km, 0, 8));
            macKey = Arrays.copyOfRange(km, 4, 20);
            counter = concat(Arrays.copyOfRange(hellos, 1, 9), Arrays.copyOfRange(hellos, 34, 42));
        }

        /** A record from the phone: its MAC under the counter checked, then the data decrypted; the counter moves on. */
        byte[] open(byte[] record) throws Exception {
            byte[] sealed = Arrays.copyOfRange(record, 0, record.length - 8);
            if (!Arrays.equals(retailMac(concat(counter, sealed, PAD)), Arrays.copyOfRange(record, record.length - 8, record.length))) {
                throw new IOException("bad record MAC");
            }
            increment(counter);
            Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey, "DESede"));
            byte[] plain = des.doFinal(sealed);
            return Arrays.copyOfRange(plain, 2, 2 + ((plain[0] & 0xFF) << 8 | plain[1] & 0xFF));
        }

        /** A record to the phone: length, data and 80 00.. padding under 3DES, then the MAC under the counter. */
        byte[] seal(byte[] data) throws Exception {
            byte[] plain = concat(new byte[] {(byte) (data.length >> 8), (byte) data.length}, data, new byte[] {(byte) 0x80});
            plain = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
            Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "DESede"));
            byte[] sealed = des.doFinal(plain);
            byte[] mac = retailMac(concat(counter, sealed, PAD));
            increment(counter);
            return concat(sealed, badMac ? new byte[8] : mac);
        }

        /** ISO 9797-1 MAC algorithm 3: single DES CBC over all blocks but the last, 3DES (K1 K2 K1) on the last. */
        byte[] retailMac(byte[] message) throws Exception {
            byte[] k1 = Arrays.copyOfRange(macKey, 0, 8);
            byte[] chain = new byte[8];
            Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"), new javax.crypto.spec.IvParameterSpec(chain));
            if (message.length > 8) {
                byte[] head = des.doFinal(Arrays.copyOfRange(message, 0, message.length - 8));
                chain = Arrays.copyOfRange(head, head.length - 8, head.length);
            }
            Cipher ede = Cipher.getInstance("DESede/CBC/NoPadding");
            ede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(macKey, k1), "DESede"), new javax.crypto.spec.IvParameterSpec(chain));
            return ede.doFinal(Arrays.copyOfRange(message, message.length - 8, message.length));
        }

        /** The reader is told the refusal code (it answers with status 90 and the code) and the client the text. */
        void refuse(int code, String text) throws Exception {
            System.out.println("[gateway] refused " + Integer.toHexString(code) + " " + text);
            send(concat(phone ? new byte[0] : command(String.format("7E30040001%02X", code)), item(0x04, text.getBytes(StandardCharsets.UTF_8))));
        }

        void record(String card, String terminal, String type, long amount, String what) {
            PortalStore.Transaction transaction = new PortalStore.Transaction();
            transaction.cardNo = card;
            transaction.termSn = terminal;
            transaction.transTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            transaction.transAmount = String.valueOf(amount);
            transaction.mchntName = what;
            transaction.transTp = type;
            store.addTransaction(transaction);
        }

        /** Sends one message of items and gives the replies (data and status) of its commands. */
        List<byte[]> exchange(byte[]... items) throws Exception {
            send(concat(items));
            int type = in.read();
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            if (phone) {
                payload = aes(Cipher.DECRYPT_MODE, values(open(payload)).get(0));
            } else if (type != 0xB0) {
                throw new IOException("expected the replies, got record " + type);
            }
            return values(payload);
        }

        void write(int type, byte[] payload) throws IOException {
            // The whole record in one write: the client reads the length in one read.
            out.write(concat(new byte[] {(byte) type, (byte) (payload.length >> 8), (byte) payload.length}, payload));
            out.flush();
        }
    }

    private static final byte[] PAD = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0};

    /** Makes the next records to the phone carry a wrong MAC, as a corrupted line would. */
    public volatile boolean badMac;

    private static void increment(byte[] counter) {
        for (int i = counter.length - 1; i >= 0 && ++counter[i] == 0; i--) {
            // carry
        }
    }

    /** The values of items of tag, big-endian length and value, in order. */
    private static List<byte[]> values(byte[] data) {
        List<byte[]> values = new ArrayList<>();
        for (int at = 0; at + 3 <= data.length; ) {
            int length = (data[at + 1] & 0xFF) << 8 | data[at + 2] & 0xFF;
            values.add(Arrays.copyOfRange(data, at + 3, at + 3 + length));
            at += 3 + length;
        }
        return values;
    }

    private static boolean succeeded(List<byte[]> replies) {
        for (byte[] reply : replies) {
            if (reply.length < 2 || reply[reply.length - 2] != (byte) 0x90 || reply[reply.length - 1] != 0x00) {
                return false;
            }
        }
        return !replies.isEmpty();
    }

    /** The card number (tag 5A) of a READ RECORD reply. */
    private static String cardNumber(byte[] record) {
        String hex = PortalServer.hex(record);
        int at = hex.indexOf("5A", 4);
        int length = Integer.parseInt(hex.substring(at + 2, at + 4), 16);
        return hex.substring(at + 4, at + 4 + 2 * length).replace("F", "");
    }

    /** The amount of a reply ending in 6 BCD bytes and the status (GET DATA, the amount keyed in). */
    private static long amount(byte[] reply) {
        String hex = PortalServer.hex(reply);
        return hex.length() < 16 ? -1 : Long.parseLong(hex.substring(hex.length() - 16, hex.length() - 4));
    }

    private static String bcd(long amount) {
        return String.format("%012d", amount);
    }

    private static Map<String, String> query(String text) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] command(String hex) {
        return item(0x01, PortalServer.unhex(hex));
    }

    private static byte[] tip(String text) {
        return item(0x02, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] item(int tag, byte[] value) {
        return concat(new byte[] {(byte) tag, (byte) (value.length >> 8), (byte) value.length}, value);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}

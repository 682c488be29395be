/*
 * Unlike a real card, which checks each command in full, answers here go by hex prefix alone; READ
 * RECORD, for example, returns record 1 of SFI 1 whatever Le says, and any unmatched command gets
 * 6D00.
 */
package card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import portal.PortalServer;

/**
 * Stand-in for the bank card: a debit card with electronic cash (EC), holding its number, holder,
 * EC balance and account balance (in fen), and answering the card commands that the gateway
 * stand-in sends through the reader (or the phone): SELECT of its application, READ RECORD 1 of
 * SFI 1 (tag 5A number, 5F20 holder), GET DATA of 9F79 (EC balance), 9F77 (EC balance limit) and
 * DF79 (the account balance, this stand-in's own tag), and PUT DATA of 9F79 and DF79 (the new
 * balance; an EC balance over the limit or a negative one is refused with 6A80). Amounts are
 * 6-byte BCD.
 */
public class BankCard {

    public static final String AID = "A000000333010101";

    public String number = "6214830100002654";
    public String holder = "张三";
    public long ecBalance = 12345;
    public long accountBalance = 500000;
    public long ecLimit = 100000;
    public boolean debit = true;

    public synchronized byte[] answer(byte[] apdu) {
        String command = PortalServer.hex(apdu);
        if (command.equals("00A4040008" + AID)) {
            return PortalServer.unhex("9000");
        }
        if (command.startsWith("00B2010C")) {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            tlv(record, "5A", PortalServer.unhex((number + (number.length() % 2 == 0 ? "" : "F"))));
            tlv(record, "5F20", holder.getBytes(Charset.forName("GBK")));
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            tlv(reply, "70", record.toByteArray());
            reply.write(0x90);
            reply.write(0x00);
            return reply.toByteArray();
        }
        if (command.startsWith("80CA9F79") || command.startsWith("80CA9F77") || command.startsWith("80CADF79")) {
            long amount = command.startsWith("80CA9F79") ? ecBalance : command.startsWith("80CA9F77") ? ecLimit : accountBalance;
            return PortalServer.unhex(command.substring(4, 8) + "06" + String.format("%012d", amount) + "9000");
        }
        if ((command.startsWith("00DA9F7906") || command.startsWith("00DADF7906")) && command.length() == 22) {
            long amount = Long.parseLong(command.substring(10, 22));
            if (command.startsWith("00DA9F79") && amount > ecLimit) {
                return PortalServer.unhex("6A80");
            }
            if (command.startsWith("00DA9F79")) {
                ecBalance = amount;
            } else {
                accountBalance = amount;
            }
            return PortalServer.unhex("9000");
        }
        return PortalServer.unhex("6D00");
    }

    private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
        byte[] tagBytes = PortalServer.unhex(tag);
        out.write(tagBytes, 0, tagBytes.length);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}

package dns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Адреса корневых DNS-серверов
 */
public final class RootServers {
	/**
	 * Map from server letter (boxed Character) to its address; filled as a side effect of each
	 * create call during static init, so it is complete once the class is loaded.
	 */
	public static final HashMap ipv4ByName = new HashMap();
	public static final HashMap ipv6ByName = new HashMap();
	public static final Inet4Address[] ipv4Servers;
	public static final Inet6Address[] ipv6Servers;

	// Инициализация IPv4 и IPv6 адресов корневых серверов
	static {
		// Array order matches the letter order a to m; callers indexing by position depend on it.
		ipv4Servers = new Inet4Address[]{
				createIpv4Address('a', 198, 41, 0, 4),
				createIpv4Address('b', 192, 228, 79, 201),
				createIpv4Address('c', 192, 33, 4, 12),
				createIpv4Address('d', 199, 7, 91, 13),
				createIpv4Address('e', 192, 203, 230, 10),
				createIpv4Address('f', 192, 5, 5, 241),
				createIpv4Address('g', 192, 112, 36, 4),
				createIpv4Address('h', 198, 97, 190, 53),
				createIpv4Address('i', 192, 36, 148, 17),
				createIpv4Address('j', 192, 58, 128, 30),
				createIpv4Address('k', 193, 0, 14, 129),
				createIpv4Address('l', 199, 7, 83, 42),
				createIpv4Address('m', 202, 12, 27, 33)};
		// Only ten letters get an IPv6 entry here, so ipv6ByName has no key for e, g or k.
		ipv6Servers = new Inet6Address[]{
				createIpv6Address('a', 1283, 47678, 2, 48),
				createIpv6Address('b', 1280, 132, 0, 11),
				createIpv6Address('c', 1280, 2, 0, 12),
				createIpv6Address('d', 1280, 45, 0, 13),
				createIpv6Address('f', 1280, 47, 0, 15),
				createIpv6Address('h', 1280, 1, 0, 83),
				createIpv6Address('i', 2046, 0, 0, 83),
				createIpv6Address('j', 1283, 3111, 2, 48),
				createIpv6Address('l', 1280, 3, 0, 66),
				createIpv6Address('m', 3523, 0, 0, 53)};
	}

	/**
	 * Создает IPv4 адрес для сервера с указанной буквой и октетами IP
	 * @param letter буква сервера
	 * @param first первый октет IP адреса
	 * @param second второй октет IP адреса
	 * @param third третий октет IP адреса
	 * @param fourth четвертый октет IP адреса
	 * @return Inet4Address созданный адрес
	 */
	public static Inet4Address createIpv4Address(char letter, int first, int second, int third, int fourth) {
		// The host name is attached to the address, so no lookup is made when the name is later
		// read.
		String name = letter + ".root-servers.net";
		// Casting to byte keeps the low 8 bits, so values 128 to 255 become negative bytes and
		// still encode the right octet.
		byte[] octets = new byte[]{(byte) first, (byte) second, (byte) third, (byte) fourth};
		try {
			Inet4Address address = (Inet4Address) InetAddress.getByAddress(name, octets);
			ipv4ByName.put(Character.valueOf(letter), address);
			return address;
		} catch (UnknownHostException e) {
			// getByAddress throws only for a wrong array length, which the fixed four-byte array
			// rules out; wrapping keeps the static initializer free of checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Создает IPv6 адрес вида 2001:second:third::seventh:eighth для сервера с указанной буквой
	 * @param letter буква сервера
	 * @param second вторая группа адреса
	 * @param third третья группа адреса
	 * @param seventh младший байт седьмой группы адреса
	 * @param eighth младший байт восьмой группы адреса
	 * @return Inet6Address созданный адрес
	 */
	public static Inet6Address createIpv6Address(char letter, int second, int third, int seventh, int eighth) {
		String name = letter + ".root-servers.net";
		// (byte) 8193 keeps the low byte, 0x01, so the first group is 0x2001. For 'a', 1283
		// becomes 0x0503 and 47678 becomes 0xBA3E, giving 2001:503:ba3e::2:30.
		byte[] octets = new byte[]{32, (byte) 8193, (byte) (second >> 8), (byte) second, (byte) (third >> 8), (byte) third, 0, 0, 0, 0, 0, 0, 0, (byte) seventh, 0, (byte) eighth};
		try {
			// The cast holds because a 16-byte array always yields an Inet6Address.
			Inet6Address address = (Inet6Address) InetAddress.getByAddress(name, octets);
			ipv6ByName.put(Character.valueOf(letter), address);
			return address;
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}
}

package dns.alt;

/**
 * Реализация интерфейса ServerProvider без собственных членов.
 */
public final class AlternateRootServers implements ServerProvider {
}

package util;

import state.StateName;

import kotlin.Pair;

import model.ContactInfoType;
import model.IntWrapper;

/**
 * Класс с утилитарными методами.
 * Содержит методы для комбинирования хэш-кодов, сборки строк и построения пар.
 */
public final class HashUtils {

	/**
	 * Комбинирует хэш-код с другими параметрами.
	 * @param hashCode значение, хэш-код которого берется
	 * @param key слагаемое
	 * @param multiplier множитель
	 * @return вычисленный хэш-код
	 */
	public static int hashCombine(int hashCode, int key, int multiplier) {
		// Integer.hashCode returns its argument, so this is (key + hashCode) * multiplier; int
		// overflow wraps silently.
		return (key + Integer.hashCode(hashCode)) * multiplier;
	}

	/**
	 * Собирает строку из трех частей.
	 * @param part1 первая часть
	 * @param intPart средняя часть
	 * @param part2 последняя часть
	 * @return собранная строка
	 */
	public static String concatParts(String part1, StateName intPart, String part2) {
		// StringBuilder appends intPart through String.valueOf, so a null intPart becomes "null";
		// a null part1 throws in the constructor.
		return new StringBuilder(part1).append(intPart).append(part2).toString();
	}

	/**
	 * Создает пару из контакта и обернутого целочисленного значения.
	 * @param value целочисленное значение
	 * @param contact контакт
	 * @return пара с контактом и целочисленным значением
	 */
	public static Pair newPair(int value, ContactInfoType contact) {
		IntWrapper wrapper = new IntWrapper(value);
		// The contact is the first element and the wrapped value the second, the reverse of the
		// parameter order.
		return new Pair(contact, wrapper);
	}
}

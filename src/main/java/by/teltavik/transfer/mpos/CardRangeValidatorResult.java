package by.teltavik.transfer.mpos;

import by.teltavik.utils.L;

import java.util.List;

/**
 * Это класс результата валидации карточных данных.
 * Он описывает: входит ли карта в границы BIN FOM, какой есть список запрещенных средств инициализации транзакции.
 */
public class CardRangeValidatorResult {
	
	/// pan - первые шесть цифр карточного номера.
	private String pan = null;
	
	/// flags - не пустой массив запрещенных средств инициализации транзакции. Если flags == null, то pan не входит в границы BIN FOM.
	private char[] flags = null;
	
	private CardRangeValidatorResult(String pan) {
		this.pan = pan;
	}
	
	/**
	 * @param list - список разрешений карт ({@link CardPermission}).
	 * @param pan - значение BIN.
	 * @return Заполненный экземпляр класса.
	 */
	public static CardRangeValidatorResult instance(List<CardPermission> list, String pan) {
		CardRangeValidatorResult m = new CardRangeValidatorResult(pan);
		// Any BIN that is not exactly six characters leaves flags null, so isInRange and every
		// flag check return false.
		if(pan != null && pan.length() == 6 ) {
			if(list != null) {
				for(CardPermission cp : list) {
					// The first entry with this BIN and a non-empty flag string wins. Entries with
					// an empty or null flag string are skipped, and later duplicates are ignored.
					if(cp != null && pan.equals(cp.getPan())) {
						String flags = cp.getFlags();
						if(flags != null && flags.length() > 0) {
							m.flags = flags.toCharArray();
							break;
						}
					}
				}
			}
		} else {
			L.w("CardRangeValidatorResult: incorrect pan = " + pan);
		}
		return m;
	}
	
	/**
	 * Сравнивает значение BIN с сохранённым.
	 * @param pan - значение BIN для сверки.
	 * @return true если значения равны.
	 */
	public boolean equalsPan(String pan) {
		// The reference check makes two null BINs count as equal.
		return (pan == this.pan) || (pan != null && pan.equals(this.pan));
	}
	
	/**
	 * Проверяет, является ли BIN FOM.
	 * @return true если для BIN найдены запрещенные сервисы - иными словами, если BIN принадлежит BIN FOM.
	 */
	public boolean isInRange() {
		return flags != null && flags.length > 0;
	}
	
	/**
	 * Использование карты с магнитной полосы запрещено.
	 * @return true если обнаружен значок M.
	 */
	public boolean isDeprecateMagStripe() {
		return contains('M');
	}
	
	/**
	 * Использование чипа запрещено.
	 * @return true если обнаружен значок S.
	 */
	public boolean isDeprecateChip() {
		return contains('S');
	}
	
	/**
	 * Использование бесконтактной технологии запрещено.
	 * @return true если обнаружен значок C.
	 */
	public boolean isDeprecateContactless() {
		return contains('C');
	}
	
	/**
	 * Использование магнитной полосы вместо чипа запрещено.
	 * @return true если обнаружен значок F.
	 */
	public boolean isDeprecateFallback() {
		return contains('F');
	}
	
	/**
	 * Использование магнитной полосы без ПИН-кода разрешено.
	 * @return true если обнаружен значок V.
	 */
	public boolean isAllowMagStripeWithoutPIN() {
		return contains('V');
	}
	
	/**
	 * Letters are matched case-sensitively, so a lower-case 'm' does not forbid the magnetic
	 * stripe.
	 */
	private boolean contains(char ch) {
		if(flags != null && flags.length > 0) {
			for(char f : flags) {
				if(f == ch) {
					return true;
				}
			}
		}
		return false;
	}

}

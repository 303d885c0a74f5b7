package unnamed;

/**
 * Класс, содержащий методы для обработки событий выбора
 */
public final class MenuAction {

	/**
	 * Экран меню для отображения
	 */
	private MenuScreen menuScreen;
	
	/**
	 * Номер первого пункта меню
	 */
	private int entry1;
	
	/**
	 * Номер второго пункта меню
	 */
	private int entry2;
	
	/**
	 * Конструктор класса для задания начальных параметров объекта
	 * @param menu - экран меню
	 * @param first - номер первого пункта
	 * @param second - номер второго пункта
	 */
	public MenuAction(MenuScreen menu, int first, 
			int second) {
		this.menuScreen = menu;
		this.entry1 = first;
		this.entry2 = second;
    }

	/**
	 * Обработка выбора пользователем первой опции
	 */
    public final void selectFirst() {
    	menuScreen.setMenu(entry1);
    	menuScreen.activate();
    }
   
	/**
	 * Обработка выбора пользователем второй опции
	 */
    public final void selectSecond() {
    	menuScreen.setMenu(entry2);
    	menuScreen.activate();
    }

}

/*
 * Text field that builds a word from phone-style key presses, driven by update once per frame with
 * the elapsed time. State 0 appends the first letter of a newly pressed key. State 1 lets further
 * presses of the same key cycle that last letter, while another key commits it and starts a new
 * letter. After 750 ms without a press the letter is committed. Each update then capitalises the
 * first character, recomputes width and handles deletion through key mask 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/* Редактирование текста с возможностью многократного нажатия
 * (как на клавиатурах телефонов)
 */

public final class MultiTapField extends TextElement {

	/**
	 * Максимальное количество символов для ввода
	 */
      	private int maxLength;

	/**
	 * Объект клавиатуры, используемый для взаимодействия
	 * с пользователем
	 */
        private GameScreen keyPad;
        
	/**
	 * Состояние ввода. 0 - ввод нового символа, 1 - перебор букв текущей клавиши
	 */
        private int state = 0;
        
	/**
	 * Время с момента последнего нажатия в режиме перебора букв
	 */
        private int holdTime;
        
	/**
	 * Текущий символ
	 */
        private int charIndex;
        
	/**
	 * Индекс текущей клавиши
	 */
        private int keyIndex;
        
	/**
	 * Битовые маски клавиш
	 */
        private static final int[] keyMasks = {
        	    512,
        	    1024,
        	    2048,
        	    4096,
        	    8192,
        	    16384,
        	    32768,
        	    65536
        };
		
	/**
	 * Буквы, закреплённые за каждой клавишей
	 */    
        private static final char[][] letterGroups = {
			{'a', 'b', 'c'},
            		{'d', 'e', 'f'},
            		{'g', 'h', 'i'},
            		{'j', 'k', 'l'},
            		{'m', 'n', 'o'},
            		{'p', 'q', 'r', 's'},
            		{'t', 'u', 'v'},
            		{'w', 'x', 'y', 'z'}
        };

        /**
         * timer is the cursor blink interval handled by TextElement; maxLength caps how many
         * characters key presses can append.
         */
        public MultiTapField(GameScreen keyPad, String defaultValue, Font fontType, int color, int timer, int maxLength) {
            super(defaultValue, fontType, color, timer);
           
            this.keyPad = keyPad;
            this.maxLength = maxLength;
            charIndex = 0;
        }

        public final void update(long timeStep) {
            // Runs the blink toggle first; state 1 then overrides it by hiding the cursor while a
            // letter is being cycled.
            super.update(timeStep);

            switch (state) {
                case 0:
                // At maxLength no new letter is started, though deletion below still works.
                if (this.text.length() < this.maxLength)
                    for (int i = 0; i < keyMasks.length; i++) 
                        if (keyPad.isKeyPressed(keyMasks[i])) {  
							charIndex = 0;
							this.text += letterGroups[i][charIndex];
							this.cursorVisible = false;
							this.blinkTimer = 0;
							this.keyIndex = i;
							// Forcing i past the end stops the scan, so only the lowest-index
							// pressed key counts in one update.
							i = keyMasks.length;							
							// Every group has three or four letters, so a fresh press always
							// enters cycling.
							if (this.letterGroups[this.keyIndex].length > 1) {
								state = 1;
								holdTime = 0;
							}
						}							
                this.cursorPos = this.text.length();
                    break;
                case 1:

                    this.cursorVisible = false;
                    this.blinkTimer = 0;
                    holdTime += (int) timeStep;

                    for (int i = 0; i < keyMasks.length; i++) {

                        if (keyPad.isKeyPressed(keyMasks[i])) {

                            holdTime = 0;
                            
                            if (keyIndex == i) {
                                
                                // Wraps around the group: on the pqrs key, index 3 (s) goes back
                                // to 0 (p).
                                if (charIndex < this.letterGroups[i].length - 1) 
                                    charIndex++;
                                else 
                                    charIndex = 0;
                                
                                if (this.text.length() > 0) 
                                    this.text = this.text.substring(0, this.text.length() - 1) + this.letterGroups[i][charIndex];
                                else
                                    this.text = "" + this.letterGroups[i][charIndex];
                                
                            } else {
                                charIndex = 0;
                                // A different key at full length does not append; it just commits
                                // the current letter.
                                if (this.text.length() < this.maxLength) {
                                    this.text += letterGroups[i][charIndex];
									keyIndex = i;
									
									if (letterGroups[keyIndex].length <= 1){
										state = 0;
									}
								}
								else 
                                    state = 0;
                                }                           
                            i = keyMasks.length;
                        }
                    }
                    // holdTime is reset by any press, so 750 ms of idle time commits the letter;
                    // until then the cursor sits under the last character.
                    if (holdTime >= 750) {
                        state = 0;
                        this.cursorPos = this.text.length();
                    }else
                        this.cursorPos = this.text.length()-1;
                        break;
            }
            
            // letterGroups hold lowercase letters, so this keeps the first character uppercase,
            // including after a cycle replaces a lone first letter.
            if (this.text.length() > 0) {
                if (this.text.length() > 1) { 
                    this.text = this.text.substring(0, 1).toUpperCase() + this.text.substring(1, this.text.length());
                }
                else {
                    this.text = this.text.toUpperCase();
                }
            }
            this.width = this.font.stringWidth(this.text);

            // удаление последнего символа
            if (keyPad.isKeyPressed(2)) {

                if (this.text.length() > 1) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                }
                else {
                    this.text = "";
                }
                this.cursorVisible = true;
                this.blinkTimer = 0;
                // Returning to state 0 makes the next press start a new letter instead of cycling
                // the one just removed.
                state = 0;
                this.cursorPos = this.text.length();
            }
        }
    }

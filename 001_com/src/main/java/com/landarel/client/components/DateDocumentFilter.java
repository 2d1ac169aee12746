/*
 * Keeps a fixed-width "yyyy-mm-dd" field in overwrite mode. Year digits sit at 0–3, the separators
 * at 4 and 7, the month at 5–6 and the day at 8–9. Every typed character becomes a one-character
 * replace, which isDate either accepts or rejects. While accepting a digit, isDate may also blank
 * digits elsewhere that the new one makes invalid. Deletions put a blank in place of a character
 * rather than shortening the text.
 */
package com.landarel.client.components;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

class DateDocumentFilter extends DocumentFilter{


	public final static String EMPTY_STRING="";
	public final static String ZERO="0";
	public final static String FEB_MOUNTH="02";
	public final static String FEB_DAY="29";
	public final static char SEPARATOR='-';
	/**
	 * Filler written where a digit is removed or blanked; fields holding it fail to parse as
	 * numbers.
	 */
	public final static char DEFAULT_CHAR=' ';
	/**
	 * What a delete of the whole field leaves: blanks, with the separators kept.
	 */
	public final static String EMPTY_DATE="    "+SEPARATOR+"  "+SEPARATOR+"  ";
	/**
	 * Its caret is moved back to the deleted position in remove.
	 */
	JTextComponent owner;
	
	/**
	 * Highest day for each month, indexed 1–12; index 0 is 0. February allows 29, and the year is
	 * checked separately.
	 */
	static int[] mounth=null;
	static
	{
		int[] mm=new int[13];
		mm[1]=31;
		mm[2]=29;
		mm[3]=31;
		mm[4]=30;
		mm[5]=31;
		mm[6]=30;
		mm[7]=31;
		mm[8]=31;
		mm[9]=30;
		mm[10]=31;
		mm[11]=30;
		mm[12]=31;
		mounth=mm;
	}
	
	public DateDocumentFilter(JTextComponent owner)
	{
		this.owner=owner;
	}
	
	public AttributeSet getAttributeSet(FilterBypass fb, int offset) {
		return ((AbstractDocument) fb.getDocument()).getParagraphElement(
				offset).getAttributes();
	}

	/**
	 * Insert is turned into a one-character replace, so typing overwrites instead of growing the
	 * field.
	 */
	public void insertString(FilterBypass fb, int offset, String string,
			AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 1, string, attr);

	}

	/**
	 * Returns whether digit ins may go at offset. As a side effect it may blank other positions
	 * whose current digits would conflict with it.
	 */
	public boolean isDate(FilterBypass fb,int ins, int offset) throws BadLocationException
	{
		// Day tens. A 0 over a units 0 would make day 00, so the units digit is blanked; only 0–3
		// are accepted.
		if(offset==8)
		{
			if(ins==0&&fb.getDocument().getText(9,1).equals(ZERO))
			{
				super.replace(fb, 9, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			}
			// A field still holding blanks fails to parse, and the NumberFormatException skips the
			// remaining checks.
			try
			{
				// Example: typing 3 over a day of "x5" blanks the 5, because 35 cannot be a day.
				if(ins==3 && Integer.parseInt(fb.getDocument().getText(9,1))>1)super.replace(fb, 9, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
				if(mounth[Integer.parseInt(fb.getDocument().getText(5,2))]<Integer.parseInt(String.valueOf(ins)+fb.getDocument().getText(9, 1)))super.replace(fb, 9, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			}
			catch(NumberFormatException ex)
			{
			}
			if(ins<4)return true;else return false;
		}
		
		// Day units. This rejects 00, and a 3x day with x above 1.
		if(offset==9)
		{
			try
			{
			if(Integer.parseInt(fb.getDocument().getText(8,1)) == 0&&ins==0)return false;
			if(Integer.parseInt(fb.getDocument().getText(8,1)) == 3&&ins>1)return false;
			// If the new day is past the month's last day, the month units digit is blanked; for
			// example, month 04 with day 31 blanks the 4.
			if(mounth[Integer.parseInt(fb.getDocument().getText(5, 2))]<Integer.parseInt(fb.getDocument().getText(8,1)+String.valueOf(ins)))super.replace(fb,6, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			if((fb.getDocument().getText(8,1)+String.valueOf(ins)).equals(FEB_DAY)&&fb.getDocument().getText(5, 2).equals(FEB_MOUNTH))if(Integer.parseInt(fb.getDocument().getText(0,6))%4!=0)super.replace(fb,4, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			}
			catch(NumberFormatException ex)
			{
			} 
			// After the tens digit is checked, tens 0–2 accept any units digit, and tens 3 accepts
			// only 0 or 1; a blank tens digit refuses the units digit.
			try
			{
			if(Integer.parseInt(fb.getDocument().getText(8,1))<3)return true;
			if(Integer.parseInt(fb.getDocument().getText(8,1))==3&&ins<2)return true;
			}
			catch(NumberFormatException ex)
			{
			}
		}
						
		// Month tens. A 0 blanks a units 0, a 1 blanks a units digit above 2, and only 0 or 1 are
		// accepted.
		if(offset==5)
		{
			
			if(ins==0&&fb.getDocument().getText(6,1).equals(ZERO))super.replace(fb, 6, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			try
			{
			if(ins==1&&Integer.parseInt(fb.getDocument().getText(6,1))>2)super.replace(fb, 6, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			// In a year not divisible by 4, the month units digit is blanked if the day entered
			// exceeds the new month's length; for example, typing 0 with units 4 and day 31 gives
			// 30 < 31.
			if(Integer.parseInt(fb.getDocument().getText(0,4))%4!=0&&mounth[Integer.parseInt(String.valueOf(ins)+fb.getDocument().getText(6,1))]<Integer.parseInt(fb.getDocument().getText(8,2)))super.replace(fb, 6, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));
			}
			catch(NumberFormatException ex)
			{
			}
			if(ins<2)return true;else return false;
		}

		// Month units. This rejects 00 and any month shorter than the day already entered; 02-29
		// in a year not divisible by 4 blanks the day units digit.
		if(offset==6)
		{
			try
			{
			if(Integer.parseInt(fb.getDocument().getText(5,1)) == 0&&ins==0)return false;
			if(Integer.parseInt(fb.getDocument().getText(5,1)+String.valueOf(ins))>12||mounth[Integer.parseInt(fb.getDocument().getText(5,1)+String.valueOf(ins))]<Integer.parseInt(fb.getDocument().getText(8,2)))return false;
			if(fb.getDocument().getText(8,2).equals(FEB_DAY))
				if((fb.getDocument().getText(5,1)+String.valueOf(ins)).equals(FEB_MOUNTH))
					if(Integer.parseInt(fb.getDocument().getText(0,4))%4!=0)super.replace(fb,9, 1, String.valueOf(DEFAULT_CHAR),getAttributeSet(fb,offset));	
			}
			catch(NumberFormatException ex)
			{
			}
			// Tens 0 accepts any units digit here, and tens 1 accepts only 0–2; a blank tens digit
			// refuses the units digit.
			try
			{
			if(Integer.parseInt(fb.getDocument().getText(5, 1))==0)
				return true;
			if(Integer.parseInt(fb.getDocument().getText(5, 1))==1)
				if(ins<3)
					return true;
				else return false;
			}
			catch(NumberFormatException ex)
			{
			}
			
		}
		
		// Offsets past the day are refused, while year digits are always accepted.
		if(offset>9)return false;
		if(offset>=0&&offset<4)return true;
		if(offset==3)
		{
			try
			{
			if((fb.getDocument().getText(8,2).equals(FEB_DAY))&&fb.getDocument().getText(5,2).equals(FEB_MOUNTH))
				if(Integer.parseInt(fb.getDocument().getText(0,3)+String.valueOf(ins))%4!=0)
					return false;
				else return true;
			else return true;
			}
			catch(NumberFormatException ex)
			{
			}
		}
		
		// Anything not accepted above, such as the separator offsets 4 and 7, is refused.
		return false;
		
	}
	
	/**
	 * Separators at 4 and 7 cannot be deleted. A one-character delete leaves a blank with the
	 * caret on it, and a delete of all 10 leaves EMPTY_DATE, so the field keeps its length; other
	 * lengths are ignored.
	 */
	public void remove(FilterBypass fb, int offset, int length)
			throws BadLocationException {
		if(offset==4||offset==7)return;
		if(length==1||length==10)
		{
			fb.remove(offset, length);
			super.insertString(fb, offset, length==1?String.valueOf(DEFAULT_CHAR):EMPTY_DATE,getAttributeSet(fb,offset));
			owner.getCaret().setDot(offset);
		}
	}

	/**
	 * Text longer than one character, for example from a paste or setText, is written without
	 * checks. A single character must be a digit that isDate accepts.
	 */
	public void replace(FilterBypass fb, int offset, int length, String text,
			AttributeSet attrs) throws BadLocationException {
		if(text==null||text.equals(EMPTY_STRING)){super.remove(fb,0,length);return;}
		if(text.length()>1){super.replace(fb, offset, length, text, attrs);return;}
		String test=fb.getDocument().getText(0,offset);test=test+text;
		int ins=0;
		try
		{
			// A non-digit keystroke is dropped and the document is left unchanged.
			ins=Integer.parseInt(text);
		}
		catch(NumberFormatException ex)
		{
			return;
		}
		
		
		if(isDate(fb,ins,offset))
		{
			// At 3 and 6 the digit and the following '-' are written together over two characters,
			// so the caret steps past the separator; for example, typing 5 at 6 writes "5-".
			if(offset==3||offset==6)
				super.replace(fb,offset,text.length()+1, text+SEPARATOR,attrs);
			else super.replace(fb,offset,text.length(), text,attrs);
		}
		else {super.replace(fb,0,0, EMPTY_STRING,attrs);}
		
	}

}

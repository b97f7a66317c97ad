package com.garsano.word_pdf_converter;

import java.util.Comparator;

public class ItemComparator implements Comparator<Item> {
	 
    @Override
    public int compare(Item o1, Item o2) {
    	
    	// Items are ordered by page number first.
    	int result = o1.pagenum - o2.pagenum;
    	
    	// On the same page, the rectangle bottoms are compared as numbers, o2 against o1.
    	if(result == 0){
    		result = Float.compare(o2.rectangle.getBottom(),
    			o1.rectangle.getBottom());
    	}
    	
        return result;
    }
}

/*
 * Sorts FileModel records by calendar when orderBy starts with "date", or by file name otherwise.
 * Descending order is done by swapping the two operands.
 */
package com.garsano.word_pdf_converter;

import java.util.Comparator;

public class MyComparator implements Comparator<FileModel> {

	String orderBy;
	boolean isOrderAsc = false;
	
	public MyComparator( String orderBy, boolean orderAsc){
		this.orderBy = orderBy;
		this.isOrderAsc = orderAsc;
	}
	
    @Override
    public int compare(FileModel o1, FileModel o2) {
        // Name order uses String.compareTo, which is case-sensitive, so "Zeta" sorts before
        // "alpha" in ascending order.
        if (this.orderBy.startsWith("date")) {
            if(isOrderAsc) {
            	return o1.getCalendar().compareTo(o2.getCalendar());
            }
            else {
            	return o2.getCalendar().compareTo(o1.getCalendar());
            }
        } else {
            if (isOrderAsc) {
                return o1.getFilename().compareTo(o2.getFilename());
            } else {
                return o2.getFilename().compareTo(o1.getFilename());
            }
        }
    }
}

/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.garsano.word_pdf_converter;

class FileListAdapter{
}

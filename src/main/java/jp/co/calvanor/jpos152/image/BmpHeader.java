/*
 * Groups a BMP file header and info header; the package-private constructor limits creation to
 * this package.
 */
package jp.co.calvanor.jpos152.image;

//*******************************************************************************
/**
 *  BPMファイルヘッダ
 */
//*******************************************************************************
public class BmpHeader { 

//*******************************************************************************
//      Data
//*******************************************************************************
	BmpFileHeader	bmpH1;
	BmpInfoHeader	bmpH2;

//*******************************************************************************
//      Public Method
//*******************************************************************************
	BmpHeader(){
		// Both parts are created up front, so neither field is null after construction unless
		// reassigned.
		bmpH1 = new BmpFileHeader();
		bmpH2 = new BmpInfoHeader();
	}
}

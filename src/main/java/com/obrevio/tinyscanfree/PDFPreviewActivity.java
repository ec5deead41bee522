package com.obrevio.tinyscanfree;

/**
 * The PDF preview, reached only when isPdfPreView is set, which nothing in this version does.
 */
public class PDFPreviewActivity extends BaseActivity {
}

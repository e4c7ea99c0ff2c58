package com.elrezo.pia.data.investments;

// An investment account as InvestmentsSaxHandler would list it
public class InvestmentItemBean {
}

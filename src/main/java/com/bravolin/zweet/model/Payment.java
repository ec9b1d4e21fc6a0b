/*
 * One entry of the payment history; created_at is the date Payments.format uses to group entries
 * by day.
 */
package com.bravolin.zweet.model;

import java.util.Date;

public class Payment {
	private Integer id;
	private Double amount;
	private String payment_type;
	private String status;
	private Date created_at;

	public Integer getId() { return id; }
	public Double getAmount() { return amount; }
	public String getPayment_type() { return payment_type; }
	public String getStatus() { return status; }
	public Date getCreated_at() { return created_at; }
}

/*
 * Empty subclass of AccountError that sets some error types apart from others such as
 * WebServiceError.
 */
package com.norsazo.cooper.account.errors;

public abstract class UserDisplayableError extends AccountError {
}

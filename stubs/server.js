// Stand-in for the shop's PHP backend (the ndoor/API_V01 scripts), which can't be had here.
// Node.js, no packages, state in memory; the catalogue is seeded from stubs/catalogue.json.
// Start: node stubs/server.js [port]   (default 8080, 127.0.0.1 only; prints "listening <port>").
// GET /state gives what it holds (customers, carts, orders, payments, mails) for tests.
'use strict';
const http = require('http');
const crypto = require('crypto');
const path = require('path');
const fs = require('fs');

const catalogue = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalogue.json'), 'utf8'));
const API = '/ndoor/API_V01/';
const COUNTRIES = {IN: 'India'};
const state = {customers: [], addresses: [], carts: {}, orders: [], payments: [], mails: []};
let nextCustomer = 1, nextAddress = 1, nextOrder = 100000001, nextPayment = 1;
let base = '';

const hash = (password) => crypto.createHash('sha256').update(String(password)).digest('hex');
const refused = (message) => ({status: '0', message});
const customerOf = (body) => state.customers.find((c) => c.entity_id === String(body.customer_id || body.user_id));
const productOf = (id) => catalogue.products.find((p) => p.entity_id === Number(id));
const money = (n) => Math.round(n * 100) / 100;

function productView(p) {
  const view = Object.assign({}, p, {media_gallery: p.media_gallery.map((m) => ({url: base + '/ndoor/' + m.url}))});
  delete view.sizes;
  delete view.category_id;
  return view;
}

function customerData(c) {
  const own = state.addresses.filter((a) => a.customer_id === c.entity_id);
  own.sort((a, b) => (b.entity_id === c.default_billing) - (a.entity_id === c.default_billing));
  return {
    entity_id: c.entity_id, group_id: '1', newsletter_status: '0', created_at: c.created_at, is_active: '1',
    email: c.email, firstname: c.firstname, lastname: c.lastname, mobile: c.mobile, password_hash: c.password_hash,
    default_billing: c.default_billing, default_shipping: c.default_shipping,
    customerAddress: own.map((a) => Object.assign({}, a, {customer_id: undefined})),
  };
}

function cartOf(c) {
  const lines = state.carts[c.entity_id] || (state.carts[c.entity_id] = []);
  const sub = money(lines.reduce((s, l) => s + l.row_total, 0));
  const tax = money(sub * 0.18);
  const shipping = sub > 0 && sub < 5000 ? 100 : 0;
  return {status: '1', cart_all_data: lines, sub_total: sub, tax_amount: tax, discount_total: 0,
    shipping_total: shipping, grand_total: money(sub + tax + shipping)};
}

function addToCart(body, configurable) {
  const c = customerOf(body);
  const p = productOf(body.product_id);
  const qty = Number(body.quantity);
  if (!c) return refused('Customer not found');
  if (!p) return refused('Product not found');
  if ((p.type_id === 'configurable') !== configurable) return refused('Wrong product type');
  if (!(qty > 0)) return refused('Quantity must be at least 1');
  const size = p.sizes.find((s) => s.sizeids === String(body.size_id));
  if (configurable && !size) return refused('Please select a valid size');
  const lines = cartOf(c).cart_all_data;
  const sizeId = size ? size.sizeids : '0';
  let line = lines.find((l) => l.product_id === p.entity_id && l.size_id === sizeId);
  if (!line) {
    line = {product_id: p.entity_id, name: p.name, sku: p.sku, size_id: sizeId, sizename: size ? size.sizename : '', qty: 0, price: p.price};
    lines.push(line);
  }
  line.qty += qty;
  line.row_total = money(line.qty * line.price);
  return {status: '1', message: 'Product added to cart'};
}

function saveAddress(body, update) {
  const c = customerOf(body);
  if (!c) return refused('Customer not found');
  let address;
  if (update) {
    address = state.addresses.find((a) => a.entity_id === String(body.address_id) && a.customer_id === c.entity_id);
    if (!address) return refused('Address not found');
  } else {
    address = {entity_id: String(nextAddress++), customer_id: c.entity_id};
    state.addresses.push(address);
  }
  Object.assign(address, {
    firstname: body.customer_firstname, lastname: body.customer_lastname, telephone: body.customer_telephone,
    street: body.customer_street, city: body.customer_city, region: body.customer_region, postcode: body.customer_postcode,
    country_id: body.customer_country_id, country_name: COUNTRIES[body.customer_country_id] || body.customer_country_id,
  });
  if (String(body.customer_default_billing_address) === '1') c.default_billing = address.entity_id;
  if (String(body.customer_default_addressbook) === '1') c.default_shipping = address.entity_id;
  return {status: '1', customerData: customerData(c)};
}

const routes = {
  'Product/category_api.php': (b) => ({status: '1',
    category: catalogue.categories.filter((c) => c.parent_id === Number(b.category_id)).map((c) => ({entity_id: c.entity_id, name: c.name}))}),
  'Product/product_api.php': (b) => ({status: '1',
    product: catalogue.products.filter((p) => p.category_id === Number(b.category_id)).map(productView)}),
  'Product/product_details_simple_api.php': (b) => {
    const p = productOf(b.product_id);
    if (!p) return refused('Product not found');
    return {status: '1', product_data: Object.assign(productView(p), {size_data: [p.sizes]})};
  },
  'Cart/cart_addproduct_config_api.php': (b) => addToCart(b, true),
  'Cart/cart_addproduct_simple_api.php': (b) => addToCart(b, false),
  'Cart/cart_getall_products_api.php': (b) => {
    const c = customerOf(b);
    return c ? cartOf(c) : refused('Customer not found');
  },
  'User/customer_registration_api.php': (b) => {
    const email = String(b.email || '').trim().toLowerCase();
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email) || !b.password) return refused('Email and password are required');
    if (state.customers.some((c) => c.email === email)) return refused('This email is already registered');
    const c = {entity_id: String(nextCustomer++), email, firstname: b.firstname, lastname: b.lastname, mobile: b.mobile,
      password_hash: hash(b.password), created_at: new Date().toISOString(), default_billing: '', default_shipping: ''};
    state.customers.push(c);
    return {status: '1', customerData: customerData(c)};
  },
  // URL_UPDATEUSER and URL_UPDATEPASSWORD are both the bare API folder: the fields tell them apart.
  '': (b) => {
    const c = customerOf(b);
    if (!c) return refused('Customer not found');
    if ('new_password' in b) {
      if (hash(b.current_password) !== c.password_hash) return refused('Current password is wrong');
      if (String(b.new_password).length < 6) return refused('New password is too short');
      c.password_hash = hash(b.new_password);
      return {status: '1', message: 'Password changed successfully'};
    }
    if (!b.firstname || !b.lastname || !b.mobile) return refused('First name, last name and mobile are required');
    Object.assign(c, {firstname: b.firstname, lastname: b.lastname, mobile: b.mobile});
    return {status: '1', message: 'Profile updated', customerData: customerData(c)};
  },
  'User/customer_add_address_api.php': (b) => saveAddress(b, false),
  'User/customer_update_address_api.php': (b) => saveAddress(b, true),
  'Order/customer_create_order.php': (b) => {
    const c = customerOf(b);
    if (!c) return refused('Customer not found');
    const own = (id) => state.addresses.some((a) => a.entity_id === String(id) && a.customer_id === c.entity_id);
    if (!own(b.billing_address_id) || !own(b.shipping_address_id)) return refused('Address not found');
    const cart = cartOf(c);
    if (cart.cart_all_data.length === 0) return refused('Your cart is empty');
    const order = {order_id: String(nextOrder++), customer_id: c.entity_id, billing_address_id: String(b.billing_address_id),
      shipping_address_id: String(b.shipping_address_id), lines: cart.cart_all_data, grand_total: cart.grand_total};
    state.orders.push(order);
    state.carts[c.entity_id] = [];
    console.log('order ' + JSON.stringify(order));
    return {status: '1', message: 'Order placed', order_id: order.order_id};
  },
  'Order/razorpay-php/payment_api.php': (b) => {
    const c = customerOf(b);
    const amount = Number(b.amount);
    if (!c || !(amount > 0)) return {result: '0', message: 'Customer and amount are required'};
    const n = nextPayment++;
    const payment = {order_id: 'order_stand_in_' + n, ref_id: 'REF' + String(n).padStart(6, '0'), customer_id: c.entity_id, amount};
    state.payments.push(payment);
    return {result: '1', order_id: payment.order_id, ref_id: payment.ref_id};
  },
  'mailer.php': (b) => {
    state.mails.push(b);
    console.log('mail ' + JSON.stringify(b));
    return {status: '1', message: 'Mail sent'};
  },
};

const server = http.createServer((req, res) => {
  let raw = '';
  req.on('data', (chunk) => { raw += chunk; });
  req.on('end', () => {
    const url = req.url.split('?')[0];
    let status = 200, answer;
    if (req.method === 'GET' && url === '/state') {
      answer = state;
    } else if (req.method === 'POST' && url.startsWith(API) && url.slice(API.length) in routes) {
      let body;
      try {
        body = raw ? JSON.parse(raw) : {};
      } catch (e) {
        body = null;
      }
      answer = body ? routes[url.slice(API.length)](body) : refused('Body is not JSON');
    } else {
      status = 404;
      answer = refused('Not found');
    }
    res.writeHead(status, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(answer));
  });
});

server.listen(Number(process.argv[2] || 8080), '127.0.0.1', () => {
  base = 'http://127.0.0.1:' + server.address().port;
  console.log('listening ' + server.address().port);
});
